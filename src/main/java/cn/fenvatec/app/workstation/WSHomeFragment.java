package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.consultation.ConsListFragment;
import cn.fenvatec.app.develop.DevToolFragment;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.BannerResult;
import cn.fenvatec.app.result.UserInfoResult.UserStatusInfo;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.app.result.VideoRecordConfigResult;
import cn.fenvatec.app.usercenter.UCDoctorAuthVideoFragment;
import cn.fenvatec.app.usercenter.UCUserInfoFragment;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.im.IM;
import com.dalritec.core.im.SimpleIMStatusChangedListener;
import com.dalritec.core.ui.BaseSimpleFragment;
import com.dalritec.core.ui.UIBannerLayout2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.AgreementUrls;
import unnamed.AppUtils;
import unnamed.BannerItem;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.OnBannerCreateItemViewListener;
import unnamed.OnBannerItemClickListener;
import unnamed.ResponseCallback;
import unnamed.ShortVideoErrorDialog;
import unnamed.UCUserStatusTryTipDialog;

public class WSHomeFragment extends BaseSimpleFragment<BaseFragmentPresenter, UserStatusResult, UserStatusResult> {

    public static class MenuHolder extends FragmentViewHolder {
        private boolean firstConsTip;
        private boolean consultationLocked;
        private List<String> videoConfigs = new ArrayList<>();
        private final SimpleIMStatusChangedListener unreadListener;

        public MenuHolder(View itemView) {
            super(itemView);
            bindMenuClicks();
            hideEmptyMsgCounts();
            // Each menu holder registers its own IM listener, which the fragment removes when a new
            // holder replaces it or the view goes. Answer tip numbers are re-requested on an unread
            // change only while the fragment is resumed.
            unreadListener = new SimpleIMStatusChangedListener() {
                @Override
                public void onUnReadMessageCountChanged(int count) {
                    super.onUnReadMessageCountChanged(count);
                    WSHomeFragment fragment = (WSHomeFragment) getFragment();
                    if (fragment != null && fragment.resumed) { SP.getInstance2().fetchAnswerTipNums(fragment, null); }
                }
            };
            IM.getInstance().addStatusChangedListener(unreadListener);
        }

        public void updateMenu() {
            // 显示认证状态
            AppUtils.log("WSHomeFragment", "MenuVHolder update ...");
            bindMenuState();
            // 显示回复数量
            bindAnswerCounts();
            bindTextVoiceMsgCount();
            bindConsultMsgCount();
            bindVideoMsgCount();
            loadVideoRecordConfig();
        }

        private void bindMenuState() {
            UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
            if (info == null) { return; }

            TextView voice = itemView.findViewById(R.id.voice);
            TextView text  = itemView.findViewById(R.id.text);
            TextView consultation = itemView.findViewById(R.id.consultation);
            TextView video = itemView.findViewById(R.id.video);

            // 会诊地址
            consultation.setTag(info.getConsultUrl());

            // The answer auth string enables voice when it contains "3" and text when it contains
            // "6". A selected menu item means the feature is closed, and the click handlers test
            // isSelected to send the user to the agreement page instead.
            String auth = info.getAnswerAuth();
            if (!TextUtils.isEmpty(auth)) {
                boolean _voice = auth.contains("3");
                boolean _text = auth.contains("6");
                boolean _cons = info.isConsultOpen();
                // Video counts as open only for an authorised account that is not banned.
                boolean _vide = info.isUgcAuth() && !info.isUgcDeleteAuth();
                voice.setSelected(!_voice);
                text.setSelected(!_text);
                consultation.setSelected(!_cons);
                video.setSelected(!_vide);

                // 设置会诊的开启关闭鉴定提示
                bindConsultState(_cons, info.firstConsStateTip(), info.getConsultDesc());
            } else {
                // 全部关闭
                voice.setSelected(true);
                text.setSelected(true);
                consultation.setSelected(true);
                video.setSelected(true);
                // 设置会诊的开启关闭鉴定提示
                bindConsultState(false, info.firstConsStateTip(), info.getConsultDesc());
            }
        }

        private void bindMenuClicks() {
            itemView.findViewById(R.id.video).setOnClickListener(this::onVideoClick);
            itemView.findViewById(R.id.voice).setOnClickListener(this::onVoiceClick);
            if (AppUtils.isDebuggable()) {
                itemView.findViewById(R.id.voice).setOnLongClickListener(this::onTestQuestionLongClick);
            }
            itemView.findViewById(R.id.text).setOnClickListener(this::onTextAnswerClick);
            itemView.findViewById(R.id.consultation).setOnClickListener(this::onConsultationClick);
        }

        /**
         * Debug-only long press that opens voice answering with a test question whose ids are "0".
         */
        private boolean onTestQuestionLongClick(View view) {
            MainActivity.noOp();
            Bundle b = new Bundle();
            b.putString("QuestionId", "0");
            b.putString("QuestionName", "测试问题");
            b.putString("KeywordId", "");
            b.putString("SeekCount", "0");
            getFragment().startFragmentInActivity(WSAnswerWithVoiceFragment.class, WSAnswerWithVoiceActivity.class, b);
            return true;
        }

        private void onTextAnswerClick(final View v) {
            MainActivity.noOp();
            HostFragment host = getFragment();
            if (host != null) {
                if (v.isSelected()) {
                    SimpleWebFragment.open(host, AgreementUrls.TEXT_ANSWER_URL);
                } else {
                    // 跳转
                    Bundle b = new Bundle();
                    b.putSerializable("AnswerMethod", AnswerMethod.TEXT);
                    host.startFragment(WSAnswerSummaryFragment.class, b);
                }
                // 统计
                host.trackEvent("280001");
            }
        }

        private void onVoiceClick(final View v) {
            MainActivity.noOp();
            HostFragment host = getFragment();
            if (host != null) {
                if (v.isSelected()) {
                    SimpleWebFragment.open(host, AgreementUrls.VOICE_ANSWER_URL);
                } else {
                    // 跳转
                    boolean isDebug = AppUtils.isDebuggable() && SP.getInstance2().isVoiceAnswerDebug();
                    if (isDebug) { // Debug跳转
                        Bundle b = new Bundle();
                        b.putSerializable("AnswerMethod", AnswerMethod.VOICE);
                        host.startFragment(WSAnswerSummaryFragment.class, b);
                    } else {
                        UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
                        boolean videoAuth = (info != null && info.isNeedVideoAuthen());
                        // Voice answering first requires video authentication when the status asks
                        // for it.
                        if (videoAuth) { // 跳转认证
                            UCDoctorAuthVideoFragment.openAgreementPageFrom(host, 1);
                        } else {
                            // When required, the summary page must be passed before the voice
                            // summary.
                            if (SP.getInstance2().isAnswerRequired()) { // 说明
                                host.startFragment(WSAnswerSummaryRequiredFragment.class);
                            } else {
                                Bundle b = new Bundle();
                                b.putSerializable("AnswerMethod", AnswerMethod.VOICE);
                                host.startFragment(WSAnswerSummaryFragment.class, b);
                            }
                        }
                    }
                }
                // 统计
                host.trackEvent("210001");
            }
        }

        private void onConsultationClick(final View v) {
            MainActivity.noOp();
            HostFragment host = getFragment();
            if (host != null) {
                UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
                boolean hasModel = (info != null && info.hasConsultModel());
                // A closed entry goes to the consult page unless the first-time tip is pending and
                // a consult model exists; in that case the list is opened as for an open entry.
                if (v.isSelected() && (!firstConsTip || !hasModel)) {
                    openConsultation((String) v.getTag());
                } else {
                    // Asks for an IM connection check before entering the list when IM is not
                    // connected.
                    if (!IM.isConnected()) { host.sendLocalBroadcast("CheckIMConnectionStatus", null); }
                    Bundle b = new Bundle();
                    // Tab 0 unless the model is pro and not fast; a missing status also gives tab
                    // 0.
                    b.putInt("SelectedTabIndex", (info == null || info.isConsultModelFast() || !info.isConsultModelPro()) ? 0 : 1);
                    host.startFragment(ConsListFragment.class, b);
                }
                // 统计
                host.trackEvent("213001");
            }
        }

        private void onVideoClick(final View v) {
            MainActivity.noOp();
            BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                if (v.isSelected()) {
                    UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
                    // Banned accounts get a message dialog instead of the config dialog.
                    if (info != null && info.isUgcDeleteAuth()) {
                        // 被封禁
                        fragment.showConfirmDialog(Html.fromHtml(fragment.getResString(R.string.video_record_str_21)), fragment.getResString(R.string.video_record_str_2) , null, null);
                    } else {
                        // Builds the dialog message from the video configs, one per line. An empty
                        // list gives an empty message.
                        StringBuilder cfg = new StringBuilder();
                        if (videoConfigs != null && videoConfigs.size() > 0) {
                            for (int h = 0; h < videoConfigs.size(); h++) {
                                if (h > 0) { cfg.append('\n'); }
                                cfg.append(videoConfigs.get(h));
                            }
                        }
                        Bundle args = new Bundle();
                        args.putString("Action", fragment.getResString(R.string.video_record_str_32));
                        args.putString("Title", fragment.getResString(R.string.video_record_str_0));
                        args.putString("Message", cfg.toString());
                        ShortVideoErrorDialog d = new ShortVideoErrorDialog();
                        d.setArguments(args);
                        d.show(fragment.getChildFragmentManager(), "ShortVideoErrorDialog");
                    }
                } else {
                    MainActivity.noOp();
                    openVideoRecordSummary(fragment);
                }
                // 统计
                fragment.trackEvent("UGC_001");
            }
        }

        private List<String> getVideoConfigs() {
            return videoConfigs;
        }

        private void bindConsultMsgCount() {
            // === 会诊消息 ===
            TextView cons = itemView.findViewById(R.id.consultation_msg_count);
            // The two posts run in order on the UI thread. The first hides the bubble based on the
            // old text, and the second then sets the new count and the final visibility. Keep the
            // value post last.
            if (cons != null) { cons.post(this::hideConsultMsgCountIfEmpty); }
            if (cons != null) {
                cons.post(() -> {
                    UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
                    if (info != null && info.isConsultOpen()) {
                        int messageNum = info.getMessageNum();
                        // Zero shows an empty, invisible bubble; 1 to 99 show the number; 100 and
                        // more show "99+".
                        cons.setText(messageNum > 0 ? (messageNum <= 99 ? String.valueOf(messageNum) : "99+") : "");
                        cons.setVisibility(messageNum > 0 ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        cons.setText("");
                        cons.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        private void loadVideoRecordConfig() {
            // 获取短视频配置
            final HostFragment host = getFragment();
            if (host == null) { return; }
            host.request(AppCBSApi.class, "getVideoRecordConfig", new HashMap<>(), new ResponseCallback<VideoRecordConfigResult>() {
                @Override
                public void onResponse(ApiCall<VideoRecordConfigResult> call, VideoRecordConfigResult result) {
                    // The stored configs are replaced only by a successful, non-empty result.
                    // Failures and empty results keep the previous list.
                    if (result != null && result.isSuccess()) {
                        if (result.getConfigs() != null && result.getConfigs().size() > 0) {
                            getVideoConfigs().clear();
                            getVideoConfigs().addAll(result.getConfigs());
                        }
                    }
                }
                @Override public void onFailure(ApiCall<VideoRecordConfigResult> call, Throwable t) { }
                @Override public void onNoNetwork(ApiCall<VideoRecordConfigResult> request) { }
                @Override public void onRequest(ApiCall<VideoRecordConfigResult> request) { }
                @Override public void onWaiting(ApiCall<VideoRecordConfigResult> request) { }
            });
        }

        private void bindAnswerCounts() {
            HostFragment host = getFragment();
            UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
            if (host != null && info != null) {
                TextView textCount = itemView.findViewById(R.id.text_count);
                if (textCount != null) {
                    textCount.setText(host.getResString(R.string.home_label_61, info.getTextAnswerNum()));
                }

                TextView voiceCount = itemView.findViewById(R.id.voice_count);
                if (voiceCount != null) {
                    voiceCount.setText(host.getResString(R.string.home_label_61, info.getVoiceAnswerNum()));
                }

                TextView consultationCount = itemView.findViewById(R.id.consultation_count);
                if (consultationCount != null) {
                    consultationCount.setText(host.getResString(R.string.home_label_62, info.getConsultNum()));
                }

                // The video count is shown only for an authorised, non-banned account; the other
                // three counts are always set.
                boolean unAuthVideo = info.isUgcAuth() && !info.isUgcDeleteAuth();
                TextView videoCount = itemView.findViewById(R.id.video_count);
                if (videoCount != null) {
                    videoCount.setText(host.getResString(R.string.home_label_61, info.getUgcNum()));
                    videoCount.setVisibility(unAuthVideo ? View.VISIBLE : View.INVISIBLE);
                }
            }
        }

        /**
         * consultationLocked becomes true when consultation is closed or the first-time tip is
         * pending, and this drives openConsultation. If the hint view is absent, the flag is only
         * cleared, never set.
         */
        private void bindConsultState(boolean cons, boolean firstConsTip, String desc) {
            this.firstConsTip = firstConsTip;
            if (cons && !firstConsTip) {
                consultationLocked = false;
            }
            TextView cnp = itemView.findViewById(R.id.consultation_no_permission);
            if (cnp != null) {
                if (!cons || firstConsTip) {
                    cnp.setText(desc);
                    cnp.setVisibility(View.VISIBLE);
                    consultationLocked = true;
                } else {
                    cnp.setVisibility(View.GONE);
                    consultationLocked = false;
                }
            }
            TextView cc = itemView.findViewById(R.id.consultation_count);
            if (cc != null) {
                // The consultation count is hidden while locked and shown otherwise.
                cc.setVisibility(consultationLocked ? View.INVISIBLE : View.VISIBLE);
            }
        }

        private void bindVideoMsgCount() {
            // === 视频消息 ===
            TextView video = itemView.findViewById(R.id.video_msg_count);
            if (video != null) { video.post(this::hideVideoMsgIfEmpty); }
            if (video != null) {
                video.post(() -> {
                    UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
                    if (info != null && info.isUgcAuth()) {
                        int expireNum = info.getExpireNum();
                        video.setText(expireNum > 0 ? (expireNum <= 99 ? String.valueOf(expireNum) : "99+") : "");
                        video.setVisibility(expireNum > 0 ? View.VISIBLE : View.INVISIBLE);
                    } else {
                        video.setText("");
                        video.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        private void bindTextVoiceMsgCount() {
            // === 文字消息 ===
            TextView text = itemView.findViewById(R.id.text_msg_count);
            if (text != null) {
                text.post(this::hideTextMsgIfEmpty);
                text.post(() -> {
                    int _count = SP.getInstance2().getTextCount();
                    // Unlike the consult and video bubbles, zero is written as "0" and only made
                    // invisible. Visibility is decided by this post, not by the text.
                    text.setText(_count > 99 ? "99+" : String.valueOf(_count));
                    text.setVisibility(_count > 0 ? View.VISIBLE : View.INVISIBLE);
                });
            }
            // === 语音消息 ===
            TextView voice = itemView.findViewById(R.id.voice_msg_count);
            if (voice != null) {
                voice.post(this::hideVoiceMsgIfEmpty);
                voice.post(() -> {
                    int _count = SP.getInstance2().getVoiceCount();
                    voice.setText(_count > 99 ? "99+" : String.valueOf(_count));
                    voice.setVisibility(_count > 0 ? View.VISIBLE : View.INVISIBLE);
                });
            }
        }

        private void openVideoRecordSummary(BaseSimpleFragment basic) {
            // 进入视频录制
            basic.startFragment(WSVideoRecordSummaryFragment.class);
        }

        private void openConsultation(final String url) {
            final BaseSimpleFragment fragment = getFragment();
            if (fragment == null) { return; }
            // Opens the consult URL stored in the tag only while locked and when the URL is
            // non-empty. Otherwise a confirm dialog offers the help page.
            if (consultationLocked && !TextUtils.isEmpty(url)) {
                MainActivity.noOp();
                SimpleWebFragment.open(fragment, url);
            } else {
                fragment.showConfirmDialog(Html.fromHtml(fragment.getResString(R.string.dialog_text_z11) + "<br/>" + fragment.getResString(R.string.dialog_text_z12)),
                        fragment.getResString(R.string.dialog_text_z2),
                        fragment.getResString(R.string.dialog_text_z3),
                        () -> SP.getInstance2().showHelpContent((BaseActivity) fragment.getActivity()),
                        () -> { }, d -> { });
            }
        }

        /**
         * Hides any bubble that still has no text when the holder is first built.
         */
        private void hideEmptyMsgCounts() {
            hideVideoMsgIfEmpty();
            hideTextMsgIfEmpty();
            hideVoiceMsgIfEmpty();
            hideConsultMsgCountIfEmpty();
        }

        /**
         * Text is considered empty after removing spaces; any other text, including "0", makes the
         * bubble visible.
         */
        private void hideConsultMsgCountIfEmpty() {
            TextView cons = itemView.findViewById(R.id.consultation_msg_count);
            if (cons != null) {
                String count = cons.getText().toString();
                count = count.replaceAll(" ", "");
                if (TextUtils.isEmpty(count)) {
                    cons.setVisibility(View.INVISIBLE);
                } else {
                    cons.setVisibility(View.VISIBLE);
                }
            }
        }

        private void hideVideoMsgIfEmpty() {
            TextView video = itemView.findViewById(R.id.video_msg_count);
            if (video != null) {
                String count = video.getText().toString();
                count = count.replaceAll(" ", "");
                if (TextUtils.isEmpty(count)) {
                    video.setVisibility(View.INVISIBLE);
                } else {
                    video.setVisibility(View.VISIBLE);
                }
            }
        }

        private void hideTextMsgIfEmpty() {
            TextView text = itemView.findViewById(R.id.text_msg_count);
            if (text != null) {
                String count = text.getText().toString();
                count = count.replaceAll(" ", "");
                if (TextUtils.isEmpty(count)) {
                    text.setVisibility(View.INVISIBLE);
                } else {
                    text.setVisibility(View.VISIBLE);
                }
            }
        }

        private void hideVoiceMsgIfEmpty() {
            TextView voice = itemView.findViewById(R.id.voice_msg_count);
            if (voice != null) {
                String count = voice.getText().toString();
                count = count.replaceAll(" ", "");
                if (TextUtils.isEmpty(count)) {
                    voice.setVisibility(View.INVISIBLE);
                } else {
                    voice.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    public static class AvatarHolder extends FragmentViewHolder {

        public AvatarHolder(View itemView) {
            super(itemView);
            initAvatarClick();
            View labelAction = itemView.findViewById(R.id.home_label_4_action);
            if (labelAction != null) { labelAction.setOnClickListener(this::onIncomeLabelClick); }
        }

        public void bindAvatar() {
            UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
            if (info == null) { return; }
            SimpleDraweeView avatar = itemView.findViewById(R.id.avatar_image);
            // The avatar is loaded at 55 dp square.
            ApiManager.getInstance().loadImage(avatar, info.getHeadImage(), dpToPx(55), dpToPx(55));

            TextView avatarName = itemView.findViewById(R.id.avatar_name);
            if (avatarName != null) { avatarName.setText(info.getName()); }

            TextView avatarTitle = itemView.findViewById(R.id.avatar_title);
            if (avatarTitle != null) { avatarTitle.setText(info.getMedicalTitle()); }

            TextView kpgxz = itemView.findViewById(R.id.kpgxz);
            if (kpgxz != null) {
                HostFragment host = getFragment();
                // Without a host the raw label is shown and no click listener is set.
                if (host == null) {
                    kpgxz.setText(R.string.home_label_0);
                } else {
                    kpgxz.setText(host.getResString(R.string.home_label_0, SP.getInstance2().getPopularizationCount()));
                    kpgxz.setOnClickListener(v -> {
                        MainActivity.noOp();
                        SimpleWebFragment.open(host, AgreementUrls.KPGXZ_URL);
                        host.trackEvent("280031");
                    });
                }
            }

            TextView mykpzl = itemView.findViewById(R.id.mykpzl);
            if (mykpzl != null) {
                HostFragment host = getFragment();
                if (host != null) {
                    mykpzl.setOnClickListener(v -> {
                        MainActivity.noOp();
                        SimpleWebFragment.open(host, AgreementUrls.MYKPZL_URL);
                        host.trackEvent("280032");
                    });
                }
            }

            bindDesc(info);
            bindStats(info);
        }

        private void bindDesc(UserStatusInfo info) {
            TextView desc = itemView.findViewById(R.id.avatar_desc);
            if (desc == null) { return; }
            // Without a hospital name the whole line is hidden, so the department is not shown
            // alone.
            if (hasHospital(info)) {
                desc.setVisibility(View.VISIBLE);
                desc.setText(String.format(Locale.CHINESE, "%s   %s", info.getHospitalName(), info.getDept2Name()));
            } else {
                desc.setVisibility(View.GONE);
            }
        }

        private boolean hasHospital(UserStatusInfo info) {
            return (!TextUtils.isEmpty(info.getHospitalName()));
        }

        private void onAvatarClick(final View v) {
            final BaseSimpleFragment fragment = getFragment();
            if (fragment == null) { return; }

            final UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
            if (info == null) { return; }

            handleUserStatusClick(fragment, info);
        }

        /**
         * Debug-only long press on the avatar that opens the developer tools.
         */
        private boolean onAvatarLongClick(View v) {
            HostFragment host = getFragment();
            if (host != null) {
                host.startFragmentInActivity(DevToolFragment.class, ResizeActivity.class);
                return true;
            }
            return false;
        }

        private void onIncomeLabelClick(View v) {
            HostFragment host = getFragment();
            if (host == null) { return; }
            host.sendLocalBroadcast("TabToIncome", null);
        }

        private void bindStats(UserStatusInfo info) {
            // 总免费回复数量
            bindCountLabel(info.getCoupeNum(), R.string.home_label_11, R.string.home_label_12, R.id.home_label_1_count, R.id.home_label_1_unit);
            // 总求助回复数量
            bindCountLabel(info.getHelpNum(), R.string.home_label_21, R.string.home_label_22, R.id.home_label_2_count, R.id.home_label_2_unit);
            // 总点赞数量
            bindCountLabel(info.getLikeNum(), R.string.home_label_31, R.string.home_label_32, R.id.home_label_3_count, R.id.home_label_3_unit);
            // 总收入
            bindMoneyLabel(info.getTotalMoney(), R.string.home_label_41, R.string.home_label_42, R.id.home_label_4_count, R.id.home_label_4_unit);

            // 总免费回复数量提升
            bindYesterdayCount(info.getYestCoupeNum(), R.string.home_label_51, R.id.home_label_y1, R.id.home_label_y1_count);
            // 总求助回复数量提升
            bindYesterdayCount(info.getYestHelpNum(), R.string.home_label_51, R.id.home_label_y2, R.id.home_label_y2_count);
            // 总点赞数量提升
            bindYesterdayCount(info.getYestLikeNum(), R.string.home_label_51, R.id.home_label_y3, R.id.home_label_y3_count);
            // 总收入提升
            bindYesterdayMoney(info.getYestMoney(), R.string.home_label_51, R.id.home_label_y4, R.id.home_label_y4_count);
        }

        /**
         * Picks between the small-unit label and the ten-thousand label by the 10000 threshold.
         * Nothing is bound while the holder has no host fragment.
         */
        private void bindCountLabel(int count, int smallCodeResId, int codeResId, int idCount, int idUnit) {
            HostFragment host = getFragment();
            if (host == null) { return; }

            TextView tvCount = itemView.findViewById(idCount);
            TextView tvUnit = itemView.findViewById(idUnit);
            if (tvCount != null && tvUnit != null) {
                if (count < 10000) {
                    tvCount.setText(String.valueOf(count));
                    tvUnit.setText(smallCodeResId);
                } else {
                    // Counts of 10000 and above are shown in units of ten thousand with one
                    // decimal. The value is rounded to three decimals and then the last two
                    // characters are cut off. Example: 12345 gives "1.235", shown as "1.2"; 19996
                    // gives "2.000", shown as "2.0".
                    String fv = String.format(Locale.CHINESE, "%.3f", count / 10000.0f);
                    tvCount.setText(fv.substring(0, fv.length() - 2));
                    tvUnit.setText(codeResId);
                }
            }
        }

        private void bindMoneyLabel(float money, int smallCodeResId, int codeResId, int idCount, int idUnit) {
            HostFragment host = getFragment();
            if (host == null) { return; }

            TextView tvCount = itemView.findViewById(idCount);
            TextView tvUnit = itemView.findViewById(idUnit);
            if (tvCount != null && tvUnit != null) {
                // Below 10000 the amount is floored to a whole number, so 9999.9 shows as 9999.
                // Larger amounts use the same three-decimals-minus-two-characters trimming as
                // counts.
                if (money < 10000) {
                    tvCount.setText(String.format(Locale.CHINESE, "%d", (int)Math.floor(money)));
                    tvUnit.setText(smallCodeResId);
                } else {
                    String fv = String.format(Locale.CHINESE, "%.3f", money / 10000.0f);
                    tvCount.setText(fv.substring(0, fv.length() - 2));
                    tvUnit.setText(codeResId);
                }
            }
        }

        /**
         * The yesterday row shows only for a positive count and is hidden for zero or less. Large
         * values append the unit string after the trimmed number. Example: 25000 gives "+2.5"
         * followed by the unit.
         */
        private void bindYesterdayCount(int count, int codeResId, int idLayout, int idCount) {
            View lay = itemView.findViewById(idLayout);
            TextView tvCount = itemView.findViewById(idCount);
            if (lay != null && tvCount != null) {
                if (count > 0) {
                    lay.setVisibility(View.VISIBLE);
                    if (count < 10000) {
                        tvCount.setText(String.format(Locale.CHINESE, "+%d", count));
                    } else {
                        String unit = tvCount.getContext().getString(codeResId);
                        String fv = String.format(Locale.CHINESE, "%.3f", count / 10000.0f);
                        tvCount.setText(String.format(Locale.CHINESE, "+%s%s", fv.substring(0, fv.length() - 2), unit));
                    }
                } else {
                    lay.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Same rule as bindYesterdayCount, but amounts under 10000 are floored. Example: 12.7
         * shows as "+12".
         */
        private void bindYesterdayMoney(float money, int codeResId, int idLayout, int idCount) {
            View lay = itemView.findViewById(idLayout);
            TextView tvCount = itemView.findViewById(idCount);
            if (lay != null && tvCount != null) {
                if (money > 0) {
                    lay.setVisibility(View.VISIBLE);
                    if (money < 10000) {
                        tvCount.setText(String.format(Locale.CHINESE, "+%d", (int)Math.floor(money)));
                    } else {
                        String unit = tvCount.getContext().getString(codeResId);
                        String fv = String.format(Locale.CHINESE, "%.3f", money / 10000.0f);
                        tvCount.setText(String.format(Locale.CHINESE, "+%s%s", fv.substring(0, fv.length() - 2), unit));
                    }
                } else {
                    lay.setVisibility(View.GONE);
                }
            }
        }

        private void initAvatarClick() {
            final TextView avatarClick = itemView.findViewById(R.id.avatar_click);
            if (avatarClick == null) { return; }
            avatarClick.setVisibility(View.VISIBLE);
            avatarClick.setOnClickListener(this::onAvatarClick);
            if (AppUtils.isDebuggable()) {
                avatarClick.setOnLongClickListener(this::onAvatarLongClick);
            }
        }

        private void handleUserStatusClick(final BaseSimpleFragment fragment, final UserStatusInfo info) {
            // Status 0 opens the user info page; any other status shows the try tip dialog.
            final boolean tryMode = (info != null && info.getUserStatus() == 0);
            if (tryMode) {
                MainActivity.noOp();
                fragment.startFragment(UCUserInfoFragment.class);
            } else {
                final UCUserStatusTryTipDialog d = new UCUserStatusTryTipDialog();
                d.setOnConfirm(() -> onTryDialogConfirm(d));
                d.setOnCancel(d::dismiss);
                d.show(fragment.getChildFragmentManager(), "UCUserStatusTryTipDialog");
            }
            // 数据统计
            fragment.trackEvent("211001");
        }

        /**
         * The dialog is dismissed and the page opened only while the holder still has a fragment.
         */
        private void onTryDialogConfirm(UCUserStatusTryTipDialog dialog) {
            final BaseSimpleFragment fragment = getFragment();
            if (fragment != null) {
                dialog.dismiss();
                MainActivity.noOp();
                SimpleWebFragment.open(fragment, AgreementUrls.USER_STATUS_TRY_URL);
            }
        }
    }

    public static abstract class BottomSpaceHolder extends FragmentViewHolder {

        public BottomSpaceHolder(View itemView) {
            super(itemView);
        }
    }

    public static abstract class BannerHolder extends FragmentViewHolder {
        private List<BannerItem> banners = new ArrayList<>();
        protected UIBannerLayout2 bannerLayout;
        protected abstract String getBannerPosition();

        public BannerHolder(View itemView) {
            super(itemView);
            bannerLayout = itemView.findViewById(R.id.banner);
            // Indicator colours as ARGB, with the second colour for the current point.
            bannerLayout.setPointColor(0xccf4f4f4, 0x9943adc8);
            bannerLayout.setOnBannerCreateItemViewListener(itemViewCreator);
            // 设置广告条目的点击事件监听器
            bannerLayout.setOnBannerItemClickListener(new OnBannerItemClickListener() {
                @Override
                public void onItemClick(BannerItem banner) {
                    HostFragment host = getFragment();
                    if (host == null) { return; }
                    String url = banner.getTargetUrl();
                    // Banners without a target URL do nothing and are not counted.
                    if (TextUtils.isEmpty(url)) { return; }
                    MainActivity.noOp();
                    boolean handled = tryOpenJisuPage(host, url);
                    if (!handled) {
                        SimpleWebFragment.open(host, url, banner.getId());
                    }
                    // 广告点击统计
                    HashMap<String, String> params = new HashMap<>();
                    params.put("title", banner.getTitle());
                    // The event id is the holder's banner position, so centre and bottom banners
                    // are counted apart.
                    host.trackEvent(getBannerPosition(), params);
                }

                private boolean tryOpenJisuPage(HostFragment host, String url) {
                    final UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
                    final String auth = (info != null) ? info.getAnswerAuth() : "";
                    final boolean hasAuth = (auth != null && auth.contains("9"));

                    // Any URL containing "/h5/open_jisu_show" is counted, with an extra event when
                    // the user lacks the "9" auth.
                    if (!TextUtils.isEmpty(url) && url.contains("/h5/open_jisu_show")) {
                        host.trackEvent("js_001");

                        if (!hasAuth) {
                            host.trackEvent("js_002");
                        }
                    }

                    // 打开疾速页面
                    if (hasAuth && !TextUtils.isEmpty(url) && url.contains("/h5/open_jisu_show")) {
                        host.startFragment(ConsListFragment.class);
                        return true;
                    }

                    // 不处理,由通用Web打开
                    return false;
                }
            });
        }

        /**
         * Field initializers run before the constructor body, so this listener is already set when
         * the constructor passes it to the banner layout.
         */
        OnBannerCreateItemViewListener<BannerItem> itemViewCreator = (parent, viewType, model) -> {
            View view;
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.view_main_banner_item, parent, false);
            return view;
        };

        /**
         * Compares only image URLs by index, so a change in title or target URL alone does not
         * count as a change. A size difference always counts. A null URL and an empty URL count as
         * equal; a non-empty URL against null counts as changed.
         */
        private boolean isBannerChanged(List<BannerItem> o, List<BannerItem> n) {
            if (o.size() != n.size()) { return true; }
            boolean changed = false;
            for (int b = 0; b < o.size(); b++) {
                BannerItem bo = o.get(b);
                BannerItem bn = n.get(b);
                String io = bo.getImageUrl();
                String in = bn.getImageUrl();
                if (!TextUtils.isEmpty(io)) { changed |= !io.equals(in); }
                if (!TextUtils.isEmpty(in)) { changed |= !in.equals(io); }
            }
            return changed;
        }

        public void setBanners(List<BannerItem> banners) {
            if (bannerLayout != null && banners != null) {
                // Returning early keeps the banner layout from being reset on every rebind when
                // the images are the same.
                if (!isBannerChanged(this.banners, banners)) { return; }
                this.banners.clear();
                this.banners.addAll(banners);
                int count = this.banners.size();
                // The banner layout takes an array, so the list is copied on every real change.
                BannerItem[] arr = new BannerItem[count];
                for (int i = 0; i < count; i++) { arr[i] = this.banners.get(i); }
                bannerLayout.setBannerItems(arr);
            }
        }
    }

    public static class CenterBannerHolder extends BannerHolder {

        public CenterBannerHolder(View itemView) {
            super(itemView);
            if (bannerLayout != null) {
                // The banner keeps a fixed 5.0 ratio.
                bannerLayout.setGivenRatio(5.0f);
            }
        }

        @Override
        protected String getBannerPosition() {
            return "290001";
        }
    }

    public static class BottomBannerHolder extends BannerHolder {

        public BottomBannerHolder(View itemView) {
            super(itemView);
            if (bannerLayout != null) {
                bannerLayout.setGivenRatio(5.0f);
            }
        }

        @Override
        protected String getBannerPosition() {
            return "291001";
        }
    }

    private List<BannerItem> centerBanners = new ArrayList<>();
    private List<BannerItem> bottomBanners = new ArrayList<>();
    private boolean resumed;
    private boolean userVisible;
    private boolean firstResume;
    private MenuHolder menuHolder;

    private void removeMenuListener() {
        if (menuHolder != null) IM.getInstance().removeStatusChangedListener(menuHolder.unreadListener);
        menuHolder = null;
    }

    @Override
    public void onDestroyView() {
        removeMenuListener();
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset per instance so a new fragment refreshes on its first resume again.
        resumed = false;
        firstResume = true;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setTopView(R.layout.view_wshome_wptitle);
        view.setBackgroundColor(0xffffffff);
        // 帮助
        View ha = findView(R.id.help_action);
        if (ha != null) {
            ha.setOnClickListener(this::onHelpActionClick);
        }
        // 最新消息
        View ma = findView(R.id.message_action);
        if (ma != null) {
            ma.setOnClickListener(this::onMessageActionClick);
        }
        // 兴趣入口
        View ia = findView(R.id.interest_action);
        if (ia != null) {
            ia.setOnClickListener(this::onInterestActionClick);
        }
        // 最新消息红点
        View mrp = findView(R.id.message_red_point);
        // The red points stay hidden until a tip-number broadcast says otherwise.
        if (mrp != null) { mrp.setVisibility(View.GONE); }
        // 兴趣红点
        View irp = findView(R.id.interest_red_point);
        if (irp != null) { irp.setVisibility(View.GONE); }

        // 只刷新
        setRefreshEnabled(true);
        // The list only supports pull-to-refresh; there is no paging.
        setLoadMoreEnabled(false);

        // 刷新banner
        loadBanners();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder h, int position) {
        // Each holder reads its data when bound; banner holders get the fragment's current lists.
        if (h instanceof AvatarHolder) {
            ((AvatarHolder) h).bindAvatar();
        } else if (h instanceof MenuHolder) {
            ((MenuHolder) h).updateMenu();
        } else if (h instanceof CenterBannerHolder) {
            ((CenterBannerHolder) h).setBanners(centerBanners);
        } else if (h instanceof BottomBannerHolder) {
            ((BottomBannerHolder) h).setBanners(bottomBanners);
        } else {
            super.bindItem(h, position);
        }
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public ApiCall<UserStatusResult> getRefreshRequest() {
        final HashMap<String, String> params = new HashMap<>();
        // The status request carries no parameters.
        return ApiManager.getInstance().createCall(this, AppCBSApi.class, "getUserStatus", params);
    }

    @Override
    public void onRefreshSuccess(ApiCall<UserStatusResult> request, UserStatusResult result) {
        // The status is saved before the user info request is made from it.
        SP.getInstance2().saveUserStatusInfo(result);
        SP.getInstance2().fetchUserInfo(this, null);
    }

    @Override
    public void onRefreshStart() { }

    @Override
    public void onReload(int flags) {
        notifyDataChanged();
        loadBanners();
    }

    /**
     * Row layout depends on which banner lists are non-empty. Type 1 is the avatar, 2 the menu, 3
     * the centre banner, 4 the bottom banner and 5 the bottom space. The centre banner sits
     * between avatar and menu, the bottom banner after the menu, and the space is always last.
     * Example: with only bottom banners the rows are 1, 2, 4, 5.
     */
    @Override
    public int getItemType(int position) {
        if (hasCenterBanners() && hasBottomBanners()) {
            if (position == 0) { return 1; }
            if (position == 1) { return 3; }
            if (position == 2) { return 2; }
            if (position == 3) { return 4; }
            if (position == 4) { return 5; }
        }
        if (hasCenterBanners() && !hasBottomBanners()) {
            if (position == 0) { return 1; }
            if (position == 1) { return 3; }
            if (position == 2) { return 2; }
            if (position == 3) { return 5; }
        }
        if (!hasCenterBanners() && hasBottomBanners()) {
            if (position == 0) { return 1; }
            if (position == 1) { return 2; }
            if (position == 2) { return 4; }
            if (position == 3) { return 5; }
        }
        if (!hasCenterBanners() && !hasBottomBanners()) {
            if (position == 0) { return 1; }
            if (position == 1) { return 2; }
            if (position == 2) { return 5; }
        }
        return super.getItemType(position);
    }

    /**
     * Must stay in step with getItemType: 5 rows with both banner lists, 4 with one, 3 with none.
     * A mismatch sends positions to the super class mapping.
     */
    @Override
    public int getItemTotal() {
        if (hasCenterBanners() && hasBottomBanners()) {
            return 5;
        }
        if ((hasCenterBanners() && !hasBottomBanners()) ||
                (!hasCenterBanners() && hasBottomBanners())) {
            return 4;
        }
        return 3;
    }

    @Override
    public FragmentViewHolder createItemViewHolder(ViewGroup parent, int itemType) {
        if (itemType == 1) {
            View view = layoutInflater.inflate(R.layout.view_wshome_item_avatar, parent, false);
            return new AvatarHolder(view);
        } else if (itemType == 2) {
            View view = layoutInflater.inflate(R.layout.view_wshome_item_menu_lite, parent, false);
            removeMenuListener();
            menuHolder = new MenuHolder(view);
            return menuHolder;
        } else if (itemType == 3) {
            View view = layoutInflater.inflate(R.layout.view_wshome_item_banner, parent, false);
            return new CenterBannerHolder(view);
        } else if (itemType == 4) {
            View view = layoutInflater.inflate(R.layout.view_wshome_item_banner, parent, false);
            return new BottomBannerHolder(view);
        } else if (itemType == 5) {
            View view = layoutInflater.inflate(R.layout.view_wshome_item_bottom_space, parent, false);
            return new BottomSpaceHolder(view) { };
        }
        return super.createItemViewHolder(parent, itemType);
    }

    @Override
    public void onResume(Bundle savedInstanceState) {
        super.onResume(savedInstanceState);
        resumed = true;
        userVisible = getUserVisibleHint();
        // Automatic refresh happens only on the first resume and only when userVisible is set.
        // Later resumes rely on broadcasts and pull-to-refresh.
        if (userVisible && firstResume) { refreshInternal(false); }
        firstResume = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
    }

    @Override
    public void onReceiveLocalBroadcast(String action, Bundle b) {
        // Status, tip and auth updates all rebind every row, because each holder reads the shared
        // status when bound.
        if ("UpdateUserStatusInfoSuccess".equals(action)) {
            notifyDataChanged();
        } else if ("UpdateAnswerTipNums".equals(action)) {
            // 刷新信息气泡
            refreshMessageRedPoint();
            // 刷新兴趣气泡
            refreshInterestRedPoint();
            // 刷新整个列表
            notifyDataChanged();
        } else if ("AuthFinish".equals(action)) {
            notifyDataChanged();
        }
    }

    private boolean hasCenterBanners() {
        return centerBanners.size() > 0;
    }

    private boolean hasBottomBanners() {
        return bottomBanners.size() > 0;
    }

    private void onHelpActionClick(View view) {
        SP.getInstance2().showHelpContent((BaseActivity) this.getActivity());
    }

    private void onMessageActionClick(View view) {
        openNoticeList();
    }

    private void onInterestActionClick(View view) {
        openInterestPage();
    }

    private void refreshMessageRedPoint() {
        View mrp = findView(R.id.message_red_point);
        if (mrp != null) { mrp.setVisibility(SP.getInstance2().isLastNoticeDue() ? View.VISIBLE : View.GONE); }
    }

    private void refreshInterestRedPoint() {
        View irp = findView(R.id.interest_red_point);
        if (irp != null) { irp.setVisibility(SP.getInstance2().isInterestNoticeDue() ? View.VISIBLE : View.GONE); }
    }

    private void openInterestPage() {
        MainActivity.noOp();
        // The tip is cleared and the dot hidden before leaving, so the dot is already gone on
        // return.
        SP.getInstance2().saveInterestNoticeTime();
        // 刷新信息气泡
        View irp = findView(R.id.interest_red_point);
        if (irp != null) { irp.setVisibility(View.GONE); }
        // 进入web
        SimpleWebFragment.open(this, AgreementUrls.INTEREST_URL);
        trackEvent("2100001");
    }

    private void openNoticeList() {
        MainActivity.noOp();
        // Same order as the interest page: clear the tip and hide the dot, then navigate.
        SP.getInstance2().saveLastNoticeTime();
        // 刷新信息气泡
        View mrp = findView(R.id.message_red_point);
        if (mrp != null) { mrp.setVisibility(View.GONE); }
        // 进入资讯
        startFragmentInActivity(WSNoticeListFragment.class, WSNoticeListActivity.class);
    }

    private void loadBanners() {
        SP.getInstance2().fetchBanners(this, new ResponseCallback<BannerResult>() {
            @Override public void onRequest(ApiCall<BannerResult> request) { }
            @Override public void onWaiting(ApiCall<BannerResult> request) { }
            // Both lists are replaced only on success. notifyDataChanged is needed because the row
            // count and row types depend on whether each list is empty.
            @Override public void onResponse(ApiCall<BannerResult> request, BannerResult result) {
                if (result != null && result.isSuccess()) {
                    centerBanners.clear();
                    List<? extends BannerItem> banners = result.getCenterBanners();
                    centerBanners.addAll(banners);
                    bottomBanners.clear();
                    banners = result.getBottomBanners();
                    bottomBanners.addAll(banners);
                    notifyDataChanged();
                }
            }
            @Override public void onNoNetwork(ApiCall<BannerResult> request) { }
            @Override public void onFailure(ApiCall<BannerResult> request, Throwable t) { }
        });
    }
}
