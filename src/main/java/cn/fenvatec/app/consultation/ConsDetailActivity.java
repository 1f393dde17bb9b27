/*
 * Shows one consultation's IM conversation together with its status bar, accept and reject
 * actions, history link, prescription button and silence mask. loadDetail fetches the order from
 * the server, and updateDetail stores it in detail and redraws every dependent view from it.
 * Accepting or rejecting goes through a dialog to submitReceiveStatus, which broadcasts
 * RefreshConsultationStatus. This activity receives that broadcast too and reloads.
 * ConsultationTimer ticks onConsultationTimerChanged, which counts remainSeconds down and, on
 * reaching zero, broadcasts a timeout for this order. The timer and IM listeners registered in
 * onCreate are removed in onDestroy.
 */
package cn.fenvatec.app.consultation;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.ConsDetailResult;
import cn.fenvatec.app.result.ConsReceiveResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.RootContainer;
import com.dalritec.core.im.BaseConversationDetailActivity;
import com.dalritec.core.im.IM;
import com.dalritec.core.im.IMStatusChangedListener;
import com.dalritec.core.im.SimpleIMStatusChangedListener;

import io.rong.imkit.RongIM;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActionInterceptor;
import unnamed.ActivityHelper;
import unnamed.AnalyticsManager;
import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.AppUtils;
import unnamed.BaseFragmentPresenter;
import unnamed.ConsMessageListAdapter;
import unnamed.ConsultationTimer;
import unnamed.ConsultationTimerListener;
import unnamed.DownloadRequest;
import unnamed.NoReceiveConsultDialog;
import unnamed.ResponseCallback;
import unnamed.SimpleConfirmDialog;
import unnamed.VideoCallExtensionModule;

public class ConsDetailActivity extends BaseConversationDetailActivity<BaseFragmentPresenter> implements ConsultationTimerListener {
    /**
     * Monitor guarding writes to remainSeconds from updateDetail and from the timer callback;
     * being static, it is shared by every instance of this activity.
     */
    public static final byte[] LOCK = {0};

    /**
     * Last detail applied by updateDetail; null until the first successful load, and most refresh
     * methods return early or hide their views while it is null.
     */
    public ConsDetailResult.Detail detail;
    /**
     * Filled from the launching intent in onCreate; a missing string extra ends up as an empty
     * string rather than null.
     */
    public String orderId, orderNo, patientId, patientName, imUserId, from;
    public int gender, age;
    /**
     * Countdown seeded from detail.getRemain() in updateDetail and decremented once per timer
     * tick; it may go below zero after the timeout.
     */
    public long remainSeconds;
    /**
     * countingDown is true only while a positive countdown is running, so the timeout broadcast
     * fires once per loaded countdown; fastCons caches detail.isFastCons() for
     * refreshPrescriptionAction.
     */
    public boolean countingDown, historyEnabled = true, fastCons;
    public View prescriptionView;

    /**
     * Declining: a fast consultation is declined at once with skip code -2 and the screen closes
     * without waiting for the reply, while any other consultation first asks for a reason.
     */
    private View.OnClickListener onNoClickListener = v -> {
        if (detail != null && detail.isFastCons()) {
            // handleFastConsExit only submits when the accepts state is not 2 or 3, but finish()
            // runs either way.
            handleFastConsExit(-2);
            finish();
        } else {
            showNoReceiveDialog(-2);
        }
    };

    /**
     * Accepting always goes through a confirmation dialog; skip code 0 adds no skip flag and does
     * not close the screen on success.
     */
    private View.OnClickListener onOkClickListener = v -> {
        showRejectConfirmDialog(0);
    };

    /**
     * The reason typed into the dialog is passed on as the decline reason; cancelling only shows a
     * toast and submits nothing.
     */
    public final void showNoReceiveDialog(final int skipCode) {
        NoReceiveConsultDialog dialog = new NoReceiveConsultDialog();
        dialog.setOnNoReceiveListener(new NoReceiveConsultDialog.NoReceiveListener() {
            @Override
            public void onCancel() {
                showToast(getString(R.string.consultation_tip4));
            }

            @Override
            public void onConfirm(String re) {
                // Passing this activity as the request owner ties the call to it; an empty reason
                // makes submitReceiveStatus return without sending.
                submitReceiveStatus(ConsDetailActivity.this, false, re, skipCode);
            }
        });
        dialog.show(getSupportFragmentManager(), "ConsultationNoReceiveDialog");
    }

    public final void showRejectConfirmDialog(final int skipCode) {
        // The message is HTML built from three string resources, with the middle one drawn in
        // orange; the first runnable accepts, the second only records an event for fast
        // consultations.
        showConfirmDialog(Html.fromHtml(String.format(Locale.CHINESE, "%s<font color='#ff4000'>%s</font>%s", getString(R.string.consultation_tip30), getString(R.string.consultation_tip31), getString(R.string.consultation_tip32))),
                getString(R.string.consultation_tip34), getString(R.string.consultation_tip33), new Runnable() {
                    @Override
                    public void run() {
                        // 确认接诊
                        submitReceiveStatus(ConsDetailActivity.this, true, "", skipCode);
                        if (detail != null && detail.isFastCons()) {
                            trackEvent("js_042");
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (detail != null && detail.isFastCons()) {
                            trackEvent("js_043");
                        }
                    }
                }, null);
        // This event is recorded as soon as the dialog is shown, before the user chooses.
        if (detail != null && detail.isFastCons()) {
            trackEvent("js_041");
        }
    }

    /**
     * Sends the accept or decline decision for orderId. It returns silently when there is no
     * request owner, when a decline has no reason, or when no doctor status is cached. skipCode -2
     * marks a skipped decline and closes the screen on success. The reason "FastCons", used by
     * handleFastConsExit, suppresses the loading dialog.
     */
    public final void submitReceiveStatus(DownloadRequest request, final boolean accepts, final String reason, final int skipCode) {
        if (request == null) return;
        if (!accepts && TextUtils.isEmpty(reason)) return;
        UserInfoResult.UserStatusInfo statusInfo = SP.getInstance2().getUserStatusInfo();
        if (statusInfo == null) return;

        Map<String, String> params = new HashMap<>();
        params.put("doctor_id", statusInfo.getDoctorId());
        params.put("orderid", orderId);
        // Accepting sends state "2" and declining sends "4"; reason and the skip flag are only
        // added for a decline.
        params.put("accepts_state", accepts ? "2" : "4");
        if (!accepts) {
            params.put("reason", reason);
            if (skipCode == -2) {
                // Only skip code -2 adds is_add_skip; -1 from the back key and 0 from accepting
                // add nothing.
                params.put("is_add_skip", "1");
            }
        }

        ApiManager.getInstance().request(request, AppCBSApi.class, "putConsultationReceiveStatus", params, new ResponseCallback<ConsReceiveResult>() {
            private void finishActivity() {
                finish();
            }

            @Override
            public void onRequest(ApiCall<ConsReceiveResult> apiCall) {
                AppUtils.log("ConsultationDetailActivity", apiCall.toString());
                // onRequest and onWaiting both show the loading dialog, and onResponse and
                // onFailure close it, under the same FastCons check so that show and close stay
                // paired.
                if (!"FastCons".equals(reason)) showSimpleLoadDialog();
            }

            @Override
            public void onResponse(ApiCall<ConsReceiveResult> apiCall, ConsReceiveResult consReceiveResult) {
                AppUtils.log("ConsultationDetailActivity", apiCall.toString());
                if (!"FastCons".equals(reason)) closeSimpleLoadDialog();
                if (consReceiveResult != null) {
                    if (consReceiveResult.isSuccess()) {
                        // 刷新会话列表
                        sendLocalBroadcast("RefreshConsultationStatus", null);
                        if (skipCode == -2) {
                            finish();
                        }
                    } else {
                        // Only a failed accept of a fast consultation gets the blocking dialog
                        // whose action closes the screen; every other failure goes to
                        // handleReceiveResult.
                        if (accepts) {
                            if (ConsDetailActivity.this.detail == null) {
                                handleReceiveResult(consReceiveResult);
                            } else if (ConsDetailActivity.this.detail.isFastCons()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("Message", consReceiveResult.getMsg());
                                bundle.putString("Action", getString(R.string.consultation_str20));
                                SimpleConfirmDialog dialog = new SimpleConfirmDialog();
                                dialog.setArguments(bundle);
                                // finishActivity is a private helper of this callback, so the
                                // method reference closes the activity when the dialog's action is
                                // taken.
                                dialog.setOnActionListener(this::finishActivity);
                                dialog.show(getSupportFragmentManager(), "SimpleConfirmDialog");
                                trackEvent("js_040");
                            } else {
                                handleReceiveResult(consReceiveResult);
                            }
                        } else {
                            handleReceiveResult(consReceiveResult);
                        }
                        // 刷新会话列表
                        sendLocalBroadcast("RefreshConsultationStatus", null);
                    }
                } else {
                    // A null result body is treated like a network error.
                    showToast(getString(cn.fenvatec.common.R.string.error_network_error_tip));
                }
            }

            @Override
            public void onWaiting(ApiCall<ConsReceiveResult> apiCall) {
                AppUtils.log("ConsultationDetailActivity", apiCall.toString());
                if (!"FastCons".equals(reason)) showSimpleLoadDialog();
            }

            @Override
            public void onFailure(ApiCall<ConsReceiveResult> apiCall, Throwable throwable) {
                AppUtils.log("ConsultationDetailActivity", apiCall.toString());
                if (!"FastCons".equals(reason)) closeSimpleLoadDialog();
                showToast(getString(cn.fenvatec.common.R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(ApiCall<ConsReceiveResult> apiCall) {
                // With no network, no loading dialog was shown, so nothing needs closing here.
                showToast(getString(R.string.dialog_text_m2));
            }
        });
    }

    /**
     * Handles a failed result: code 666888 shows the server message in a confirm dialog with a
     * single action, and any other code shows it as a toast. A successful or null result does
     * nothing.
     */
    public final void handleReceiveResult(ConsReceiveResult consReceiveResult) {
        if (consReceiveResult == null) return;
        if (!consReceiveResult.isSuccess()) {
            String message = consReceiveResult.getMsg();
            if (consReceiveResult.getCode() == 666888) {
                showConfirmDialog(message, getString(R.string.dialog_text_11), null, null);
            } else {
                showToast(message);
            }
        }
    }

    private View.OnClickListener onSilentHelpClickListener = this::openHelpPage;

    private void openHelpPage(View v) {
        SP.getInstance2().showHelpContent(this);
    }

    /**
     * Runs once AnalyticsManager's check calls back, and opens the prescription page with the
     * patient fields held by this activity.
     */
    private void onPrescriptionResult(String orderNo, String patientId) {
        openPresPatientPage();
    }

    /**
     * Hands the patient fields read in onCreate to PresPatientFragment, hosted in
     * PresPatientActivity; an age of -1 means the intent had no age.
     */
    public final void openPresPatientPage() {
        Bundle bundle = new Bundle();
        bundle.putString("Name", patientName);
        bundle.putString("OrderId", orderId);
        bundle.putString("OrderNo", orderNo);
        bundle.putString("PatientId", patientId);
        bundle.putInt("Gender", gender);
        bundle.putInt("Age", age);
        bundle.putBoolean("UseToast", true);
        startFragmentInActivity(PresPatientFragment.class, PresPatientActivity.class, bundle);

        trackEvent("cf_001");
    }

    private View.OnClickListener onPrescriptionClickListener = this::triggerPrescription;

    private void triggerPrescription(View v) {
        checkAndStartPrescription();
    }

    /**
     * Stops early when ActionInterceptor.intercept returns true; otherwise the page opens only
     * from inside the check callback.
     */
    public final void checkAndStartPrescription() {
        if (ActionInterceptor.intercept(this, null)) return;
        AnalyticsManager.getInstance().check(this, (orderNo, patientId) -> {
            onPrescriptionResult(orderNo, patientId);
        });
    }

    /**
     * Opens an earlier consultation as an IM chat; the bundle keys carry the lishi_ values from
     * detail, and the view argument is not read.
     */
    private void openHistoryChat(String toId, String oId, String mName, View view) {
        Bundle bundle = new Bundle();
        bundle.putString("lishi_to_uid", toId);
        bundle.putString("lishi_oid", oId);
        bundle.putString("lishi_name", mName);
        SP.getInstance2().openImConsultation(this, bundle);
    }

    private void openHistoryUrl(String url, View view) {
        SimpleWebFragment.open(this, url);
    }

    /**
     * The conversation fragment's view can be created after a detail has already loaded, so the
     * current detail is applied again here; updateDetail returns early when it is null.
     */
    @Override
    public void onRootFragmentViewCreated(View rootView, Bundle savedInstanceState) {
        super.onRootFragmentViewCreated(rootView, savedInstanceState);
        updateDetail(detail);
    }

    @Override
    public void onIMSendMessage(Message message) {
    }

    @Override
    public void onIMSendMessageCompleted(Message message, RongIM.SentMessageErrorCode code) {
        // Makes this activity reload the detail through onReceiveLocalBroadcast, whatever the send
        // error code was.
        sendLocalBroadcast("SendMessageCompleted", null);

        int acceptsState = detail == null ? 0 : detail.getAcceptsState();
        long remain = detail == null ? 0 : detail.getRemain();
        // Without a detail both values default to 0 and the condition holds, but nothing is
        // recorded because the inner check needs detail.
        if (acceptsState == 3 || remain <= 0) {
            if (detail != null) {
                if (detail.isFastCons()) {
                    trackEvent("js_044");
                } else {
                    trackEvent("js_045");
                }
            }
        }
    }

    /**
     * Extra JSON attached to each outgoing IM message, such as {"userType":2,"orderNo":"..."}. A
     * null orderNo is left out by org.json, and if put throws, the object built so far is still
     * returned.
     */
    @Override
    public String onCreateIMMessageExtra(Message message) {
        JSONObject extra = new JSONObject();
        try {
            extra.put("userType", 2);
            extra.put("orderNo", orderNo);
        } catch (JSONException ignored) {
        }
        return extra.toString();
    }

    /**
     * Formats remainSeconds as a Chinese day/hour/minute/second string, wrapped in an orange font
     * tag and dropping leading zero units. For example, 90061 seconds gives 1 second, 1501
     * minutes, then 1 minute and 25 hours, then 1 hour and 1 day, so "1天1小时1分1秒"; 125 gives
     * "2分5秒". Zero or negative values give the plain string "0秒" with no markup.
     */
    public final String formatRemainCountdown() {
        long timeGap = remainSeconds;
        if (timeGap < 0) timeGap = 0;
        if (timeGap == 0) {
            return "0秒";
        } else {
            // Each unit is peeled off with a modulo and the rest carried up by division, so
            // minutesGap holds total minutes, then total hours, then days.
            int seconds = (int) (timeGap % 60);
            int minutesGap = (int) (timeGap / 60);
            int imtues = minutesGap % 60;
            minutesGap = minutesGap / 60;
            int hours = minutesGap % 24;
            minutesGap = minutesGap / 24;
            int days = minutesGap;

            if (days > 0) {
                return String.format(Locale.CHINESE, "<font color='#ff4000'>%d天%d小时%d分%d秒</font>", days, hours, imtues, seconds);
            } else {
                // Middle units are kept once a larger unit is non-zero, so 3600 gives "1小时0分0秒".
                if (hours > 0) {
                    return String.format(Locale.CHINESE, "<font color='#ff4000'>%d小时%d分%d秒</font>", hours, imtues, seconds);
                } else {
                    if (imtues > 0) {
                        return String.format(Locale.CHINESE, "<font color='#ff4000'>%d分%d秒</font>", imtues, seconds);
                    } else {
                        if (seconds > 0) {
                            return String.format(Locale.CHINESE, "<font color='#ff4000'>%d秒</font>", seconds);
                        } else return "0秒";
                    }
                }
            }
        }
    }

    /**
     * IM status callbacks can arrive off the main thread, so each toolbar change is posted to the
     * root container. Connected and connecting show the empty menu, while disconnected and offline
     * show the reconnection menu whose item sends CheckIMConnectionStatus. No change is made while
     * the root container is null.
     */
    public final IMStatusChangedListener statusListener = new SimpleIMStatusChangedListener() {
        @Override
        public void onIMConnected() {
            super.onIMConnected();
            // 隐藏重新连接菜单
            RootContainer r = ConsDetailActivity.this.getRootContainer();
            if (r != null) r.post(this::showEmptyMenu);
        }

        @Override
        public void onIMConnecting() {
            super.onIMConnecting();
            // 隐藏重新连接菜单
            RootContainer r = ConsDetailActivity.this.getRootContainer();
            if (r != null) r.post(this::showEmptyMenuOnConnecting);
        }

        @Override
        public void onIMDisConnected() {
            super.onIMDisConnected();
            // 显示重新连接菜单
            RootContainer r = ConsDetailActivity.this.getRootContainer();
            if (r != null) r.post(this::showReconnectMenu);
        }

        @Override
        public void onIMOffline() {
            super.onIMOffline();
            // 显示重新连接菜单
            RootContainer r = ConsDetailActivity.this.getRootContainer();
            if (r != null) r.post(this::showReconnectMenuOnOffline);
        }

        private void showEmptyMenu() {
            setToolbarMenu(R.menu.menu_empty);
        }

        private void showEmptyMenuOnConnecting() {
            setToolbarMenu(R.menu.menu_empty);
        }

        private void showReconnectMenu() {
            setToolbarMenu(R.menu.menu_reconnection_label);
        }

        private void showReconnectMenuOnOffline() {
            setToolbarMenu(R.menu.menu_reconnection_label);
        }
    };

    @Override
    public void onBackPressed() {
        // Records this order number with the list screen before leaving.
        ConsListFragment.setOrderNo(this, orderNo);
        // A fast consultation that is still not accepted is declined automatically on back, with
        // skip code -1.
        handleFastConsExit(-1);
        super.onBackPressed();
    }

    /**
     * Declines a fast consultation the doctor is leaving, with reason "FastCons". It does nothing
     * for other consultations or when the accepts state is 2 or 3. The request is issued through
     * the object returned by YLApplication.getQuestionerCallback() rather than through this
     * activity. Skip code -1 comes from the back key and -2 from the decline button.
     */
    public final void handleFastConsExit(int skipCode) {
        if (detail != null && detail.isFastCons()) {
            int acceptsState = detail.getAcceptsState();
            if (acceptsState == 2 || acceptsState == 3)
                return;

            submitReceiveStatus(YLApplication.getQuestionerCallback(), false, "FastCons", skipCode);

            if (skipCode == -1) {
                trackEvent("js_038");
            } else if (skipCode == -2) {
                trackEvent("js_039");
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityHelper.setup(this);

        setToolbarBackEnabled(true);
        setToolbarTitle(R.string.consultation_detail_title);
        setToolbarBottomLineVisible(true);

        Intent intent = getIntent();
        // 初始化数据
        if (intent != null) {
            // History links are shown unless the caller passes Historiable=false.
            historyEnabled = intent.getBooleanExtra("Historiable", true);
            from = intent.getStringExtra("From");
            // Each string extra falls back to the extras bundle with a default of "", so a missing
            // value ends up empty rather than null.
            if (TextUtils.isEmpty(from)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) from = bundle.getString("From", "");
            }
            imUserId = intent.getStringExtra("IMUserId");
            if (TextUtils.isEmpty(imUserId)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) imUserId = bundle.getString("IMUserId", "");
            }
            patientName = intent.getStringExtra("Name");
            if (TextUtils.isEmpty(patientName)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) patientName = bundle.getString("Name", "");
            }
            orderId = intent.getStringExtra("OrderId");
            if (TextUtils.isEmpty(orderId)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) orderId = bundle.getString("OrderId", "");
            }
            orderNo = intent.getStringExtra("OrderNo");
            if (TextUtils.isEmpty(orderNo)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) orderNo = bundle.getString("OrderNo", "");
            }
            patientId = intent.getStringExtra("PatientId");
            if (TextUtils.isEmpty(patientId)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) patientId = bundle.getString("PatientId", "");
            }
            // Gender 0 and age -1 are the "not given" values that trigger the fallback read.
            gender = intent.getIntExtra("Gender", 0);
            if (gender == 0) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) gender = bundle.getInt("Gender", 0);
            }
            age = intent.getIntExtra("Age", -1);
            if (age == -1) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) age = bundle.getInt("Age", -1);
            }
        }
        if (!TextUtils.isEmpty(patientName)) {
            setToolbarTitle(patientName);
        }

        // 绑定顶部视图
        View topView = setTopContentView(R.layout.view_consultation_detail_top_operator);
        // The top bar starts hidden with its action and history rows hidden; updateDetail and the
        // refresh methods reveal parts of it once a detail arrives.
        if (topView != null) {
            // 初始化状态 隐藏
            topView.setVisibility(View.INVISIBLE);

            View no = topView.findViewById(R.id.consultation_detail_top_tip_action_no);
            if (no != null) no.setOnClickListener(onNoClickListener);

            View ok = topView.findViewById(R.id.consultation_detail_top_tip_action_ok);
            if (ok != null) ok.setOnClickListener(onOkClickListener);

            View action = topView.findViewById(R.id.consultation_detail_top_tip_action);
            if (action != null) action.setVisibility(View.INVISIBLE);

            // 以前的咨询的检查
            View historyContainer = topView.findViewById(R.id.consultation_detail_top_history_container);
            if (historyContainer != null) historyContainer.setVisibility(View.GONE);
        }

        // 绑定遮罩视图
        prescriptionView = setMaskContentView(R.layout.view_consultation_detail_prescription);
        // The prescription button and the silence mask start hidden until
        // refreshPrescriptionAction and updateIMSilent decide.
        if (prescriptionView != null) {
            View prescription = prescriptionView.findViewById(R.id.action_prescription);
            if (prescription != null) prescription.setVisibility(View.INVISIBLE);

            View inputMask = prescriptionView.findViewById(R.id.silent_input_mask);
            if (inputMask != null) inputMask.setVisibility(View.INVISIBLE);
        }

        // 更新底部视图的显示隐藏
        updateConsultationInputBarVisibility(false);

        // From now on each timer tick reaches onConsultationTimerChanged, even before the first
        // detail has loaded.
        ConsultationTimer.getInstance().addListener(this);

        // Keeps the part after the first underscore with underscores removed, e.g. "doc_123"
        // becomes "_123" and then "123"; an id without an underscore is used unchanged, and a null
        // id becomes "".
        String id = imUserId == null ? "" : imUserId;
        int index = id.indexOf('_');
        if (index >= 0) {
            id = id.substring(index);
        }
        id = id == null ? "" : id.replaceAll("_", "");
        // Registers the patient name as the display name for that IM user.
        IM.putUserInfo(id, patientName);

        // 监听IM状态变化
        IM.getInstance().addStatusChangedListener(statusListener);
        // The listener is added first so that a status delivered for this request can reach
        // statusListener.
        IM.getInstance().requestConnectionStatus();

        // 开处方相关设置
        refreshPrescriptionAction();

        // 处理扩展模块
        refreshExtensionModule();

        // The first load shows the loading dialog, sends cto=0 and creates the conversation
        // fragment.
        loadDetail(true, false, true);
    }

    @Override
    public void onDestroy() {
        // Removes the registrations made in onCreate so the shared timer and IM instance stop
        // calling into this activity once it is destroyed.
        ConsultationTimer.getInstance().removeListener(this);
        IM.getInstance().removeStatusChangedListener(statusListener);
        super.onDestroy();
    }

    /**
     * The adapter gets the doctor's head image, empty when no status info is cached, plus a
     * callback that refreshes the consultation for message statuses 3 and 4.
     */
    @Override
    public MessageListAdapter onIMCreateMessageListAdapter(Context context) {
        String me = "";
        UserInfoResult.UserStatusInfo statusInfo = SP.getInstance2().getUserStatusInfo();
        if (statusInfo != null) me = statusInfo.getHeadImage();
        return new ConsMessageListAdapter(context, me, (code, status) -> refreshOnStatusCode(code, status));
    }

    @Override
    public Bundle onCreateConversationDetailFragmentArgs() {
        Bundle args = new Bundle();
        // An empty orderId opens the conversation fragment in debug mode, matching the early path
        // in loadDetail.
        args.putBoolean("is_debug", TextUtils.isEmpty(orderId));
        return args;
    }

    @Override
    public void onMenuItemClick(int groupId, int itemId) {
        if (itemId == R.id.menu_id_cons_help) {
            SP.getInstance2().showHelpContent(this);
        } else if (itemId == R.id.menu_id_reconnection) {
            // Asks whichever receiver handles CheckIMConnectionStatus to retry the IM connection.
            sendLocalBroadcast("CheckIMConnectionStatus", null);
        }
    }

    @Override
    public void onReceiveLocalBroadcast(String action, Bundle extra) {
        // A timeout broadcast is acted on only when its IDs list contains this orderId, and then
        // reloads with cto=1; timeouts for other orders are ignored, and a non-timeout refresh
        // reloads quietly.
        if ("RefreshConsultationStatus".equals(action)) {
            boolean timeout = false;
            String ids = "";
            if (extra != null) {
                timeout = extra.getBoolean("Timeout", false);
                ids = extra.getString("IDs", "");
            }
            if (timeout && ids.contains(orderId)) {
                // 检测消息
                loadDetail(false, timeout, false);
            } else if (!timeout) {
                // 不是超时数据，更新数据
                loadDetail(false, false, false);
            }
        } else if ("SendMessageCompleted".equals(action)) {
            // 刷新数据
            loadDetail(false, false, false);
        } else if ("UpdateUserStatusInfoSuccess".equals(action)) {
            // The doctor's permissions changed, so only the prescription button and the extension
            // modules are recomputed, without reloading the detail.
            refreshPrescriptionAction();
            refreshExtensionModule();
        } else if ("UpdateConsDetailState".equals(action)) {
            // Reloads with the loading dialog but keeps the existing conversation fragment.
            loadDetail(true, false, false);
        }
    }

    /**
     * Fetches the detail for orderId and applies it. showLoading drives the dialog and the reset
     * of the top bar, cto is sent as "1" or "0", and updateFragment recreates the conversation
     * fragment before the detail is applied. An empty orderId or missing doctor status hides the
     * tip and input bar and sends nothing.
     */
    public final void loadDetail(final boolean showLoading, final boolean cto, final boolean updateFragment) {
        if (TextUtils.isEmpty(orderId)) {
            View tipContainer = findViewById(R.id.consultation_detail_top_tip_container);
            if (tipContainer != null) tipContainer.setVisibility(View.GONE);

            updateConsultationInputBarVisibility(false);

            // 当前为debug，并且Fragment不存在
            if (AppUtils.isDebuggable() && mSimpleConversationDetailFragment == null) {
                renewConversationDetailFragment();
            }
            return;
        }
        UserInfoResult.UserStatusInfo statusInfo = SP.getInstance2().getUserStatusInfo();
        if (statusInfo == null) {
            View tipContainer = findViewById(R.id.consultation_detail_top_tip_container);
            if (tipContainer != null) tipContainer.setVisibility(View.GONE);

            updateConsultationInputBarVisibility(false);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("doctor_id", statusInfo.getDoctorId());
        params.put("id", orderId);
        // from comes from the launching intent and may be an empty string.
        params.put("from", from);
        params.put("cto", cto ? "1" : "0");

        request(AppCBSApi.class, "getConsultationDetail", params, new ResponseCallback<ConsDetailResult>() {
            @Override
            public void onRequest(ApiCall<ConsDetailResult> apiCall) {
                if (showLoading) {
                    AppUtils.log("ConsultationDetailActivity", apiCall.toString());
                    showSimpleLoadDialog();
                }
            }

            @Override
            public void onResponse(ApiCall<ConsDetailResult> apiCall, ConsDetailResult consDetailResult) {
                // A visible load first hides the tip and input bar; updateDetail shows them again
                // when the response holds a detail.
                if (showLoading) {
                    AppUtils.log("ConsultationDetailActivity", apiCall.toString());
                    closeSimpleLoadDialog();
                    View tipContainer = findViewById(R.id.consultation_detail_top_tip_container);
                    if (tipContainer != null) tipContainer.setVisibility(View.GONE);

                    updateConsultationInputBarVisibility(false);
                }
                if (consDetailResult != null) {
                    if (consDetailResult.isSuccess()) {
                        if (updateFragment) renewConversationDetailFragment();
                        ConsDetailResult.Detail detail = consDetailResult.getDetail();
                        // fastCons must be set before updateDetail, because
                        // refreshPrescriptionAction reads it while updateDetail runs.
                        ConsDetailActivity.this.fastCons = detail != null && detail.isFastCons();
                        updateDetail(consDetailResult.getDetail());
                    } else {
                        showToast(consDetailResult.getMsg());
                    }
                } else {
                    showToast(getString(cn.fenvatec.common.R.string.error_network_error_tip));
                }
            }

            @Override
            public void onWaiting(ApiCall<ConsDetailResult> apiCall) {
                if (showLoading) {
                    AppUtils.log("ConsultationDetailActivity", apiCall.toString());
                    showSimpleLoadDialog();
                }
            }

            @Override
            public void onFailure(ApiCall<ConsDetailResult> apiCall, Throwable throwable) {
                if (showLoading) {
                    AppUtils.log("ConsultationDetailActivity", apiCall.toString());
                    closeSimpleLoadDialog();
                    View tipContainer = findViewById(R.id.consultation_detail_top_tip_container);
                    if (tipContainer != null) tipContainer.setVisibility(View.GONE);

                    updateConsultationInputBarVisibility(false);
                }
                // Failures whose message contains "Cancel" pass without a toast, while a failure
                // with no throwable or message still shows one.
                if (throwable == null || throwable.getMessage() == null || !throwable.getMessage().contains("Cancel"))
                    showToast(getString(cn.fenvatec.common.R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(ApiCall<ConsDetailResult> apiCall) {
                showToast(getString(R.string.dialog_text_m2));
            }
        });
    }

    /**
     * Stores the detail and redraws everything derived from it. A null detail is stored but leaves
     * the views as they were. Reseeding remainSeconds restarts the countdown that
     * onConsultationTimerChanged decrements.
     */
    public final void updateDetail(ConsDetailResult.Detail detail) {
        this.detail = detail;
        if (this.detail == null) return;

        // countingDown is set only for a positive remain, so a detail loaded already expired never
        // triggers another timeout broadcast.
        synchronized (LOCK) {
            remainSeconds = this.detail.getRemain();
            countingDown = remainSeconds > 0;
        }
        refreshTipLabel();
        refreshTipAction(false);
        refreshHistoryEntry();

        // 显示顶部提示
        View tipContainer = findViewById(R.id.consultation_detail_top_tip_container);
        if (tipContainer != null) tipContainer.setVisibility(View.VISIBLE);

        int accpetsState = this.detail.getAcceptsState();
        // States 1 and 4 hide the input bar; any other state shows it.
        boolean inputFooterVisible = !(accpetsState == 1 || accpetsState == 4);
        updateConsultationInputBarVisibility(inputFooterVisible);

        // 开处方相关设置
        refreshPrescriptionAction();

        // 扩展模块相关设置
        refreshExtensionModule();

        // 禁言相关设置
        if (accpetsState == 2 || accpetsState == 3) {
            updateIMSilent(this.detail.isSilent(), detail.getTip());
        }
    }

    /**
     * Picks the tip text for the current state; the work is posted to the label, so the runnable
     * reads the detail field as it is when it runs.
     */
    public final void refreshTipLabel() {
        if (detail == null) return;

        final int acceptsState = detail.getAcceptsState();
        final TextView label = findViewById(R.id.consultation_detail_top_tip_label);
        if (label != null) {
            label.post(new Runnable() {
                @Override
                public void run() {
                    // When from is "3" and the state is 3, the server tip is shown, or the
                    // over-time string if the tip is empty.
                    if ("3".equals(from) && acceptsState == 3) {
                        String tip = detail.getTip();
                        if (TextUtils.isEmpty(tip))
                            tip = getString(R.string.consultation_detail_c, detail.getOverTime());
                        label.setText(Html.fromHtml(tip));
                        label.setVisibility(View.VISIBLE);
                    } else {
                        /*
                         * 会话倒计时处理
                         */
                        if (detail.getRemain() <= 0) {
                            String tip = detail.getTip();
                            if (!TextUtils.isEmpty(tip)) {
                                label.setText(Html.fromHtml(tip));
                                label.setVisibility(View.VISIBLE);
                            } else {
                                label.setText(getString(R.string.consultation_detail_c, detail.getOverTime()));
                                label.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // States 1 and 2 show the live countdown, state 3 the over time and
                            // state 4 a fixed text; any other state sets an empty label.
                            String labelText = "";
                            if (acceptsState == 1) {
                                labelText = getString(R.string.consultation_detail_a, formatRemainCountdown());
                            } else if (acceptsState == 2) {
                                labelText = getString(R.string.consultation_detail_b, formatRemainCountdown());
                            } else if (acceptsState == 3) {
                                labelText = getString(R.string.consultation_detail_c, detail.getOverTime());
                            } else if (acceptsState == 4) {
                                labelText = getString(R.string.consultation_detail_d);
                            }
                            label.setText(Html.fromHtml(labelText));
                            label.setVisibility(View.VISIBLE);
                        }
                        boolean triage = detail.getTriage();
                        // When from is "1" and the state is 1 without triage, the server tip
                        // replaces the countdown, or the label is hidden if the tip is empty.
                        if ("1".equals(from) && acceptsState == 1 && !triage) {
                            String tip = detail.getTip();
                            if (!TextUtils.isEmpty(tip)) {
                                label.setText(Html.fromHtml(tip));
                                label.setVisibility(View.VISIBLE);
                            } else {
                                label.setText("");
                                label.setVisibility(View.GONE);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Shows the accept and decline buttons only while time remains, the state is 1, triage is set
     * and the order state is neither 4 nor 5. Callers check detail for null first. Timer ticks
     * pass timing=true so the change is posted to the view.
     */
    public final void refreshTipAction(boolean timing) {
        final int acceptsState = detail.getAcceptsState();
        final int orderState = detail.getOrderState();
        boolean showTipAction = remainSeconds > 0
                && acceptsState == 1
                && detail.getTriage()
                && orderState != 4
                && orderState != 5;

        View action = findViewById(R.id.consultation_detail_top_tip_action);
        if (action != null) {
            if (timing) {
                final boolean value = showTipAction;
                action.post(new Runnable() {
                    @Override
                    public void run() {
                        action.setVisibility(value ? View.VISIBLE : View.GONE);
                    }
                });
            } else {
                action.setVisibility(showTipAction ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Needs both views to do anything. A history URL takes precedence and opens in a web page;
     * failing that, a complete uid, name and order id opens the earlier chat; otherwise, or when
     * history is disabled, the row is hidden.
     */
    public final void refreshHistoryEntry() {
        View container = findViewById(R.id.consultation_detail_top_history_container);
        TextView text = findViewById(R.id.consultation_detail_top_history);
        if (container != null && text != null) {
            if (detail == null) {
                container.setVisibility(View.GONE);
                return;
            }

            String tip = detail.getLishi_order_count_tip();
            final String url = detail.getLishi_order_url();
            final String lishi_to_uid = detail.getLishi_to_uid();
            final String lishi_name = detail.getLishi_name();
            final String lishi_oid = detail.getLishi_oid();

            // 存在历史咨询
            if (historyEnabled && !TextUtils.isEmpty(tip) && !TextUtils.isEmpty(url)) {
                text.setText(tip);
                text.setOnClickListener(v -> openHistoryUrl(url, v));
                container.setVisibility(View.VISIBLE);
            } else if (historyEnabled && !TextUtils.isEmpty(lishi_to_uid) && !TextUtils.isEmpty(lishi_name) && !TextUtils.isEmpty(lishi_oid)) {
                // The chat branch shows tip as its text even though only the URL branch checked
                // that it is non-empty.
                text.setText(tip);
                text.setOnClickListener(v -> openHistoryChat(lishi_to_uid, lishi_oid, lishi_name, v));
                container.setVisibility(View.VISIBLE);
            } else {
                container.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Runs on each ConsultationTimer tick. The decrement happens even without a detail, and the
     * label and action refresh only when a detail exists. With a remain of 2, the second tick
     * reaches 0 and sends the timeout once, since countingDown is then cleared; later ticks go
     * negative and formatRemainCountdown shows them as 0.
     */
    @Override
    public void onConsultationTimerChanged() {
        synchronized (LOCK) {
            remainSeconds--;
        }
        AppUtils.log("ConsultationDetailActivity", "onConsultationTimerChanged: " + System.currentTimeMillis());
        if (detail == null) return;
        refreshTipLabel();
        refreshTipAction(true);

        if (remainSeconds <= 0 && countingDown) {
            countingDown = false;

            // 状态发送变化
            Bundle extra = new Bundle();
            extra.putBoolean("Timeout", true);
            // The trailing comma follows the list format that onReceiveLocalBroadcast
            // matches against with contains(orderId).
            extra.putString("IDs", orderId + ",");
            // This activity receives the broadcast too and reloads its own detail with cto=1.
            sendLocalBroadcast("RefreshConsultationStatus", extra);
        }
    }

    /**
     * Besides the base behaviour, shows the mask over the input with the tip minus the help action
     * text, and a help action that opens the help content. The mask is hidden rather than removed
     * when the doctor is not silenced.
     */
    @Override
    public void updateIMSilent(boolean silenced, String tip) {
        super.updateIMSilent(silenced, tip);

        if (prescriptionView != null) {
            View inputMask = prescriptionView.findViewById(R.id.silent_input_mask);
            if (inputMask != null) {
                String action = getString(R.string.prescription_text73);
                TextView tipLabel = inputMask.findViewById(R.id.silent_input_mask_label);
                if (tipLabel != null) tipLabel.setText(tip == null ? "" : tip.replaceAll(action, ""));
                TextView tipAction = inputMask.findViewById(R.id.silent_input_mask_action);
                if (tipAction != null) {
                    tipAction.setText(action);
                    tipAction.setOnClickListener(onSilentHelpClickListener);
                }
                inputMask.setVisibility(silenced ? View.VISIBLE : View.INVISIBLE);
            }
        }
    }

    /**
     * The prescription button shows only when all of these hold: not a fast consultation, cached
     * doctor status whose answerAuth contains "8", accepts state 2, remain above 0, a detail that
     * is not silenced, and showPresAction. Otherwise the button is made invisible.
     */
    public final void refreshPrescriptionAction() {
        boolean bingAuth = false;
        if (!fastCons) {
            UserInfoResult.UserStatusInfo statusInfo = SP.getInstance2().getUserStatusInfo();
            if (statusInfo != null) {
                String auth = statusInfo.getAnswerAuth();
                int acceptsState = detail == null ? 0 : detail.getAcceptsState();
                long remain = detail == null ? 0 : detail.getRemain();
                bingAuth = auth != null && auth.contains("8") && acceptsState == 2 && remain > 0;
            }
        }

        if (prescriptionView != null) {
            boolean show = !(detail == null || detail.isSilent()) && bingAuth && detail.showPresAction();
            View prescriptionAction = prescriptionView.findViewById(R.id.action_prescription);
            if (prescriptionAction != null) {
                if (show) {
                    prescriptionAction.setVisibility(View.VISIBLE);
                    prescriptionAction.setOnClickListener(onPrescriptionClickListener);
                } else {
                    prescriptionAction.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * The lambda is stored by IM and calls buildExtensionModules at the time IM asks, so it reads
     * the detail current then.
     */
    public final void refreshExtensionModule() {
        // 是否显示视频通话
        IM.getInstance().updateExtensionModule(type -> {
            return buildExtensionModules(type);
        });
    }

    /**
     * Returns a raw list holding just the video call module when the detail allows it, otherwise
     * an empty list.
     */
    private List buildExtensionModules(Conversation.ConversationType type) {
        List modules = new ArrayList<>();
        boolean showVideoCallAction = detail != null && detail.showVideoCallAction();
        if (showVideoCallAction) modules.add(new VideoCallExtensionModule());
        return modules;
    }

    /**
     * Called from the message list adapter; message statuses 3 and 4 trigger a quiet reload
     * through the refresh broadcast, and the code argument is not read.
     */
    private void refreshOnStatusCode(int code, int status) {
        if (status == 3 || status == 4) {
            // 状态发送变化
            sendLocalBroadcast("RefreshConsultationStatus", null);
        }
    }
}
