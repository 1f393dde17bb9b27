/*
 * Lists questions for the signed-in doctor, with a summary row of answer count and profit above
 * them. When no questions are loaded, it shows a single empty row whose action opens the question
 * list in voice mode. Every request needs the user status info held by SP: without it, refresh and
 * load-more return no request and the answer summary is not fetched. Refresh replaces the
 * questions, load-more appends to them, and both redraw the top tip. That tip is first drawn by
 * bindAuthTip, then updated with a red-packet tip fetched from the server. Local broadcasts either
 * redraw the tip, start a new refresh, or ask SP to refresh the user status.
 */
package cn.fenvatec.app.workstation;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.AnswerSummaryResult;
import cn.fenvatec.app.result.QuestionListResult;
import cn.fenvatec.app.result.RedPacketResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.ui.BaseSimpleFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AgreementUrls;
import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.ResponseCallback;

public class WSQuestionListRequiredFragment extends BaseSimpleFragment<BaseFragmentPresenter,
        QuestionListResult, QuestionListResult> {
    public static class QuestionHolder extends FragmentViewHolder {
        /**
         * Held through a SoftReference, so get() can return null; each use in this holder checks
         * for that.
         */
        private SoftReference<HostFragment> owner;

        public QuestionHolder(View p, HostFragment o) {
            super(p);
            owner = new SoftReference<>(o);
        }

        /**
         * Passes the question's id, title, seek count and content as string arguments to the
         * detail screen.
         */
        private void openQuestion(QuestionListResult.Question question) {
            HostFragment host = owner.get();
            if (host != null) {
                Bundle bundle = new Bundle();
                bundle.putString("QuestionId", question.getId());
                bundle.putString("QuestionName", question.getTitle());
                bundle.putString("SeekCount", question.getSeekCount());
                bundle.putString("Content", question.getContent());
                host.startFragment(WSAnswerRequiredDetailFragment.class, bundle);
            }
        }

        @SuppressLint("SetTextI18n")
        public void bindQuestion(QuestionListResult.Question q) {
            // bindItem passes null when position minus one falls outside the list. The row then
            // keeps its space in the layout but is hidden.
            if (q == null) {
                itemView.setVisibility(View.INVISIBLE);
            } else {
                itemView.setVisibility(View.VISIBLE);
                itemView.setTag(R.id.id_question, q);
                // A new listener is set on every bind. It reads the question back from the tag at
                // click time rather than capturing q.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        QuestionListResult.Question question =
                                (QuestionListResult.Question) view.getTag(R.id.id_question);
                        openQuestion(question);
                        HostFragment host = owner.get();
                        if (host != null) {
                            host.trackEvent("g_0002");
                        }
                    }
                });
                HostFragment host = owner.get();
                TextView itemLabelA = itemView.findViewById(R.id.item_label_a);
                if (itemLabelA != null && host != null) {
                    itemLabelA.setText(host.getResString(R.string.ws_str_6, q.getSeekCount()));
                }
                ImageView icon = itemView.findViewById(R.id.item_icon);
                if (icon != null) {
                    // An answer status of 0 gets the "hot" icon; any other value gets the
                    // "recommend" icon.
                    icon.setBackgroundResource(q.getAnswerStatus() == 0 ?
                            R.drawable.question_list_item_hot : R.drawable.question_list_item_recommend);
                }
                TextView text = itemView.findViewById(R.id.item_text);
                if (text != null) {
                    text.setText(q.getTitle());
                }
                TextView itemLabelB = itemView.findViewById(R.id.item_label_b);
                if (itemLabelB != null && host != null) {
                    itemLabelB.setText(host.getResString(R.string.ws_str_33, q.getAnswerCount()));
                }
            }
        }
    }

    /**
     * Holder for the single row shown when the loaded list has no questions. Its action starts
     * WSQuestionListFragment with AnswerMethod.VOICE.
     */
    public static class EmptyHolder extends FragmentViewHolder {
        private SoftReference<HostFragment> owner;
        private TextView priceLabel;
        private TextView actionView;

        public EmptyHolder(View p, HostFragment o) {
            super(p);
            owner = new SoftReference<>(o);
            priceLabel = p.findViewById(R.id.label_a);
            actionView = p.findViewById(R.id.label_action);
            if (actionView != null) {
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        HostFragment host = owner == null ? null : owner.get();
                        if (host != null) {
                            Bundle args = new Bundle();
                            args.putSerializable("AnswerMethod", AnswerMethod.VOICE);
                            host.startFragment(WSQuestionListFragment.class, args);
                            host.trackEvent("g_0012");
                        }
                    }
                });
            }
        }

        /**
         * If the host is gone or the price is empty, the label is left unchanged. answerPrice
         * stays null until the summary request made in onRefreshStart succeeds.
         */
        public void bindAnswerPrice(String answerPrice) {
            HostFragment host = owner.get();
            if (host != null
                    && priceLabel != null
                    && !TextUtils.isEmpty(answerPrice)) {
                priceLabel.setText(host.getResString(R.string.ws_str_66, answerPrice));
            }
        }
    }

    public static class SummaryHolder extends FragmentViewHolder {
        private SoftReference<HostFragment> owner;
        private TextView answerView;

        public SummaryHolder(View p, HostFragment o) {
            super(p);
            owner = new SoftReference<>(o);
            answerView = p.findViewById(R.id.answer_sy);
        }

        /**
         * Both values must be non-empty; otherwise the label is left unchanged.
         */
        public void bindSummary(String answerCount, String answerProfit) {
            HostFragment host = owner.get();
            if (host != null
                    && answerView != null
                    && !TextUtils.isEmpty(answerCount)
                    && !TextUtils.isEmpty(answerProfit)) {
                answerView.setText(host.getResString(R.string.ws_str_31, answerCount, answerProfit));
            }
        }
    }

    /**
     * Last page requested. Building a refresh request sets it to 1, load-more raises it, and any
     * load-more failure lowers it again.
     */
    private int page;
    /**
     * Set false when the content view is created and true in onRefreshSuccess, even when that
     * result is unsuccessful. As a result, a failed first refresh still shows the empty row.
     */
    private boolean loaded;
    private List<QuestionListResult.Question> questions = new ArrayList<>();

    /**
     * Comes from the answer summary request. answerCount and answerProfit are overwritten by every
     * successful list response, refresh or load-more.
     */
    private String answerPrice;
    private String answerCount;
    private String answerProfit;

    @Override
    public void onContentViewCreated(View v, Bundle savedInstanceState) {
        super.onContentViewCreated(v, savedInstanceState);
        showToolbar();
        setToolbarTitle(R.string.ws_str_64);
        setToolbarBackEnabled(true);
        setContainerColor(Color.WHITE);
        setRefreshEnabled(true);
        setLoadMoreEnabled(true);
        loaded = false;
        // Reset before the first refresh so no rows are counted until data arrives.
        refreshInternal(false);
    }

    @Override
    public void onRefreshStart() {
        // Status info is read straight after this fetch call. The summary request is made only if
        // that info is non-null.
        SP.getInstance2().fetchUserStatus(this, null);
        UserInfoResult.UserStatusInfo statusInfo = SP.getInstance2().getUserStatusInfo();
        if (statusInfo != null) {
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", statusInfo.getDoctorId());
            params.put("type", "2");
            request(AppCBSApi.class,
                    "getAnswerSummary", params, new ResponseCallback<AnswerSummaryResult>() {
                        @Override
                        public void onRequest(ApiCall<AnswerSummaryResult> call) {
                        }

                        @Override
                        public void onWaiting(ApiCall<AnswerSummaryResult> call) {
                        }

                        @Override
                        public void onFailure(ApiCall<AnswerSummaryResult> call, Throwable t) {
                        }

                        @Override
                        public void onResponse(ApiCall<AnswerSummaryResult> call, AnswerSummaryResult result) {
                            // Only a successful result updates answerPrice. A failure or
                            // no-network result keeps the previous value, which may still be null.
                            if (result != null
                                    && result.isSuccess()) {
                                answerPrice = result.getAnswerPrice();
                            }
                        }

                        @Override
                        public void onNoNetwork(ApiCall<AnswerSummaryResult> call) {
                        }
                    });
        }
    }

    @Override
    public int getItemTotal() {
        // 数据未准备好 空列表的状态无法确定
        if (!loaded) {
            return 0;
        }
        // Worked example: 3 questions give 3 + 1 summary row = 4 rows; 0 questions give 0, then 1
        // for the empty row.
        int total = questions.size();
        if (questions.size() > 0) {
            total++; // summary view
        }
        if (total <= 0) {
            total++; // empty view
        }
        return total;
    }

    // 1: summary view, 2: empty view, 0: question item
    @Override
    public int getItemType(int position) {
        // With questions, position 0 is the summary row and every other position is a question.
        // Without questions, the only position is the empty row.
        if (questions.size() > 0 && position == 0) {
            return 1;
        }
        if (questions.size() <= 0) {
            return 2;
        }
        return 0;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof QuestionHolder) {
            // Shifts by one to skip the summary row. For example, position 1 binds
            // questions.get(0).
            int rp = position - 1;
            QuestionListResult.Question q = rp >= 0 && rp < questions.size() ? questions.get(rp) : null;
            ((QuestionHolder) holder).bindQuestion(q);
        } else if (holder instanceof SummaryHolder) {
            ((SummaryHolder) holder).bindSummary(answerCount, answerProfit);
        } else if (holder instanceof EmptyHolder) {
            ((EmptyHolder) holder).bindAnswerPrice(answerPrice);
        }
    }

    @Override
    public ApiCall<QuestionListResult> getLoadMoreRequest() {
        ApiCall<QuestionListResult> request = null;
        UserInfoResult.UserStatusInfo statusInfo = SP.getInstance2().getUserStatusInfo();
        if (statusInfo != null) {
            // The page is only advanced when a request is actually built. With no status info,
            // null is returned and page is unchanged. A page that doesn't arrive is stepped back.
            page++;
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", statusInfo.getDoctorId());
            params.put("page", String.valueOf(page));
            request = ApiManager.getInstance().createCall(this, AppCBSApi.class,
                    "getQuestionListRequired", params);
        }
        return request;
    }

    @Override
    public ApiCall<QuestionListResult> getRefreshRequest() {
        ApiCall<QuestionListResult> request = null;
        UserInfoResult.UserStatusInfo statusInfo = SP.getInstance2().getUserStatusInfo();
        if (statusInfo != null) {
            // Set rather than incremented, so a refresh always asks for page 1. A failed refresh
            // also leaves page at 1.
            page = 1;
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", statusInfo.getDoctorId());
            params.put("page", String.valueOf(page));
            request = ApiManager.getInstance().createCall(this, AppCBSApi.class,
                    "getQuestionListRequired", params);
        }
        return request;
    }

    @Override
    public void onLoadMoreSuccess(ApiCall<QuestionListResult> call, QuestionListResult result) {
        // The tip is redrawn before the result is checked, so this also runs for unsuccessful
        // results.
        bindAuthTip();
        loadRedPacketInfo();
        if (result != null && result.isSuccess()) {
            // The summary values are taken from each page's response and replace the previous
            // ones.
            answerCount = result.getAnswerCount();
            answerProfit = result.getAnswerProfit();
            questions.addAll(result.getQuestionList());
        } else {
            // An unsuccessful result rolls back the page, as the failure callbacks below do.
            page--;
        }
    }

    @Override
    public void onLoadMoreFailed(ApiCall<QuestionListResult> call, Throwable t) {
        page--;
    }

    @Override
    public void onLoadMoreNoNetwork(ApiCall<QuestionListResult> call) {
        page--;
    }

    @Override
    public void onRefreshSuccess(ApiCall<QuestionListResult> call, QuestionListResult result) {
        // The tip views looked up by bindAuthTip and showAuthTip come from this top layout.
        setTopView(R.layout.view_top_tip);
        bindAuthTip();
        loadRedPacketInfo();
        if (result != null && result.isSuccess()) {
            answerCount = result.getAnswerCount();
            answerProfit = result.getAnswerProfit();
            questions.clear();
            questions.addAll(result.getQuestionList());
        }
        // Set whatever the result, so the list stops reporting zero rows once any refresh answer
        // arrives.
        loaded = true;
        // With no questions there is nothing to page after, so load-more is switched off until a
        // refresh returns some.
        setLoadMoreEnabled(!questions.isEmpty());
    }

    @Override
    public void onReceiveLocalBroadcast(String type, Bundle bundle) {
        // Status updates and hidden-tip events only redraw the tip. Answer changes trigger a full
        // refresh. Auth completion asks SP to refresh the user status.
        if ("UpdateUserStatusInfoSuccess".equals(type)) {
            bindAuthTip();
            loadRedPacketInfo();
        } else if ("HideAuthingTip".equals(type)) {
            bindAuthTip();
            loadRedPacketInfo();
        } else if ("AnswerContentChanged".equals(type)) {
            refreshInternal(false);
        } else if ("FinishAnswerRequiredVoiceFragment".equals(type)) {
            refreshInternal(false);
        } else if ("AuthFinish".equals(type)
                || "AuthFinish-Success".equals(type)) {
            SP.getInstance2().refreshUserStatus();
        }
    }

    @Override
    public FragmentViewHolder createItemViewHolder(ViewGroup p, int vt) {
        // These view type codes match getItemType: 1 is the summary row, 2 is the empty row, and
        // anything else is a question row.
        if (vt == 1) {
            View v = LayoutInflater.from(p.getContext()).inflate(R.layout.view_ws_question_sy_recycler_item, p, false);
            return new SummaryHolder(v, WSQuestionListRequiredFragment.this);
        } else if (vt == 2) {
            View v = LayoutInflater.from(p.getContext()).inflate(R.layout.view_ws_question_required_empty_item, p, false);
            return new EmptyHolder(v, WSQuestionListRequiredFragment.this);
        } else {
            View v = LayoutInflater.from(p.getContext()).inflate(R.layout.view_ws_question_required_item, p, false);
            return new QuestionHolder(v, WSQuestionListRequiredFragment.this);
        }
    }

    /**
     * Looks up the tip views and hands them to SP along with a click handler. The handler reads
     * the clicked view's string tag: "Auth" opens the auth page, "SetBankCard" opens the bank-card
     * page, and any other tag does nothing.
     */
    private void bindAuthTip() {
        View authContainer = findView(R.id.auth_container);
        TextView authTip = findView(R.id.auth_tip);
        TextView authGoto = findView(R.id.auth_goto);
        ImageView authClose = findView(R.id.auth_close);
        SP.getInstance2().updateTopTip(this, authContainer, authTip, authGoto, authClose,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String state = (String) view.getTag();
                        if ("Auth".equals(state)) {
                            SimpleWebFragment.open((HostFragment) WSQuestionListRequiredFragment.this,
                                    AgreementUrls.AUTH_URL);
                            WSQuestionListRequiredFragment.this.trackEvent("210011");
                        } else if ("SetBankCard".equals(state)) {
                            // Set Bank Card
                            SimpleWebFragment.open((HostFragment) WSQuestionListRequiredFragment.this,
                                    AgreementUrls.BANK_CARD_URL);
                            WSQuestionListRequiredFragment.this.trackEvent("210013");
                        }
                    }
                });
    }

    private static void applyRedPacketTip(WSQuestionListRequiredFragment required, String tip) {
        required.showAuthTip(tip);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested here as well as after each refresh, load-more and tip broadcast.
        loadRedPacketInfo();
    }

    /**
     * Only a successful response is used; failure and no-network results are ignored. The tip text
     * goes to showAuthTip.
     */
    private void loadRedPacketInfo() {
        Map<String, String> params = new HashMap<>();
        params.put("type", "voice");
        request(AppCBSApi.class, "getQuestionRedPacketInfos", params,
                new ResponseCallback<RedPacketResult>() {
                    @Override
                    public void onRequest(ApiCall<RedPacketResult> call) {
                    }

                    @Override
                    public void onWaiting(ApiCall<RedPacketResult> call) {
                    }

                    @Override
                    public void onFailure(ApiCall<RedPacketResult> call, Throwable t) {
                    }

                    @Override
                    public void onResponse(ApiCall<RedPacketResult> call, RedPacketResult result) {
                        if (result != null
                                && result.isSuccess()) {
                            String tip = result.getRedPacketTip();
                            applyRedPacketTip(WSQuestionListRequiredFragment.this, tip);
                        }
                    }

                    @Override
                    public void onNoNetwork(ApiCall<RedPacketResult> call) {
                    }
                });
    }

    private void showAuthTip(String tip) {
        // An empty tip leaves whatever bindAuthTip last drew.
        if (TextUtils.isEmpty(tip)) {
            return;
        }
        View authContainer = findView(R.id.auth_container);
        TextView authTip = findView(R.id.auth_tip);
        TextView authGoto = findView(R.id.auth_goto);
        ImageView authClose = findView(R.id.auth_close);
        SP.getInstance2().updateTopTipWithText(this, authContainer, authTip, authGoto, authClose,
                tip, null);
    }
}
