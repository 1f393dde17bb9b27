/*
 * Builds the user-center home screen as a fixed three-row list: an avatar row, a prescription row
 * and a settings row, each with its own view holder chosen by item type. A pull-to-refresh request
 * fetches the user's status and hands it to SP for storage. The rows, the title-bar right action
 * and the auth tip all read the stored status back from SP rather than from the request result.
 * Local broadcasts make the screen re-read that stored status and rebind the rows.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.ca.CACertSettingFragment;
import cn.fenvatec.app.consultation.PresListFragment;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.HashMap;

import unnamed.AgreementUrls;
import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.UCUserStatusTryTipDialog;

/**
 * 用户中心首页Fragment
 */
public class UCHomeFragment extends BaseSimpleFragment<BaseFragmentPresenter, UserStatusResult, UserStatusResult> {

    /**
     * The row count stays at three no matter what the status data holds: position 0 is the avatar
     * row, 1 the prescription row and 2 the settings row.
     */
    @Override
    public int getItemTotal() {
        return 3;
    }

    @Override
    public int getItemType(int position) {
        // Maps positions to view types 1, 2 and 3, which createItemViewHolder uses to pick the
        // layout and holder; any other position falls back to the base class type.
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 2;
        } else if (position == 2) {
            return 3;
        }
        return super.getItemType(position);
    }

    @Override
    public BaseSimpleFragment.FragmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        BaseSimpleFragment.FragmentViewHolder holder;
        // These view types must match the ones getItemType returns; an unknown type gets the base
        // class holder, which bindItem then also passes to the base class.
        if (viewType == 1) {
            View view = layoutInflater.inflate(R.layout.view_uchome_item_avatar, parent, false);
            holder = new AvatarHolder(view);
        } else if (viewType == 2) {
            View view = layoutInflater.inflate(R.layout.view_uchome_item_prescription, parent, false);
            holder = new PrescriptionHolder(view);
        } else if (viewType == 3) {
            View view = layoutInflater.inflate(R.layout.view_uchome_item_config, parent, false);
            holder = new ConfigHolder(view);
        } else {
            holder = super.createItemViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder class rather than the position, so each row rebinds from SP
        // whenever notifyDataChanged runs.
        if (holder instanceof AvatarHolder) {
            AvatarHolder avatarHolder = (AvatarHolder) holder;
            avatarHolder.bindUserInfo();
        } else if (holder instanceof PrescriptionHolder) {
            PrescriptionHolder prescriptionHolder = (PrescriptionHolder) holder;
            prescriptionHolder.bindPrescription();
        } else if (holder instanceof ConfigHolder) {
            ConfigHolder configHolder = (ConfigHolder) holder;
            configHolder.bindConfig();
        } else {
            super.bindItem(holder, position);
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // The title bar is replaced with a custom layout first so that the title, right action and
        // auth views looked up below can be found; findView may still return null, hence the
        // checks.
        setTopView(R.layout.view_uchome_wptitle);
        final TextView topTitle = findView(R.id.wp_title);
        if (topTitle != null) {
            topTitle.setText(R.string.wptitle_uc_home);
        }

        // Pull-to-refresh is on but paging is off, since the screen only ever has the fixed rows.
        setRefreshEnabled(true);
        setLoadMoreEnabled(false);

        // The right action and auth tip are drawn from whatever status SP already holds, before
        // the network refresh below has returned.
        refreshRightAction();

        refreshAuthTip();

        // Starts the first status request built by getRefreshRequest.
        refreshInternal(false);
    }

    /**
     * Hands the auth tip views to SP, which decides their content; taps on the tip come back
     * through onTagClick, which routes by the tapped view's tag.
     */
    public final void refreshAuthTip() {
        final View authContainer = findView(R.id.auth_container);
        final TextView authTip = findView(R.id.auth_tip);
        final TextView authGoto = findView(R.id.auth_goto);
        final ImageView authClose = findView(R.id.auth_close);
        SP.getInstance2().updateTopTip(this, authContainer, authTip, authGoto, authClose, v -> onTagClick(v));
    }

    /**
     * Shows the right action only when a stored status exists and its status code is 0. With no
     * stored status, or any other code, the action is INVISIBLE, so it still keeps its space in
     * the title layout.
     */
    public final void refreshRightAction() {
        final View rightAction = findView(R.id.wp_right_action);
        if (rightAction == null) {
            return;
        }
        final UserInfoResult.UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
        if (info == null) {
            rightAction.setVisibility(View.INVISIBLE);
            return;
        }
        rightAction.setVisibility(info.getUserStatus() == 0 ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public ApiCall<UserStatusResult> getRefreshRequest() {
        // The getUserStatus call is sent with an empty parameter map.
        final HashMap<String, String> params = new HashMap<>();
        return ApiManager.getInstance().createCall(this, AppCBSApi.class, "getUserStatus", params);
    }

    @Override
    public void onRefreshSuccess(ApiCall<UserStatusResult> call, UserStatusResult result) {
        // Only stores the result; this method does not redraw anything itself, while the broadcast
        // handler below is where the title action, tip and rows are refreshed.
        SP.getInstance2().saveUserStatusInfo(result);
    }

    @Override
    public void onReceiveLocalBroadcast(String name, Bundle extras) {
        // A status update refreshes the title-bar action, the auth tip and all rows. The
        // tip-hiding event touches only the auth tip, and the answer-tip and upload-router events
        // only rebind the rows.
        if ("UpdateUserStatusInfoSuccess".equals(name)) {
            refreshRightAction();
            refreshAuthTip();
            notifyDataChanged();
        } else if ("HideAuthingTip".equals(name)) {
            refreshAuthTip();
        } else if ("UpdateAnswerTipNums".equals(name)) {
            notifyDataChanged();
        } else if ("AuthFinish".equals(name) || "AuthFinish-Success".equals(name)) {
            // Either auth-finish name makes SP reload the user status; nothing on screen is
            // redrawn here.
            SP.getInstance().refreshUserStatus();
        } else if ("UpdateUploadRouterState".equals(name)) {
            notifyDataChanged();
        }
    }

    private void onTagClick(View v) {
        // The tag must be a String or the cast throws. Tags other than "Auth" and "SetBankCard"
        // are ignored, and each handled tag opens its web page and then records its own event id.
        String tag = (String) v.getTag();
        if ("Auth".equals(tag)) {
            MainActivity.noOp();
            SimpleWebFragment.open(this, AgreementUrls.AUTH_URL);
            trackEvent("210011");
        } else if ("SetBankCard".equals(tag)) {
            MainActivity.noOp();
            SimpleWebFragment.open(this, AgreementUrls.BANK_CARD_URL);
            trackEvent("210013");
        }
    }

    /**
     * Holder for the avatar row; it reads the stored status on every bind instead of keeping a
     * copy.
     */
    public static class AvatarHolder extends BaseSimpleFragment.FragmentViewHolder {

        public AvatarHolder(View itemView) {
            super(itemView);
        }

        private void onAvatarClick(View v) {
            // The holder can outlive its fragment, so a null fragment ends the click with no
            // dialog and no event.
            final BaseSimpleFragment fg = getFragment();
            if (fg == null) {
                return;
            }
            UserInfoResult.UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
            // Authenticated means a stored status with code 0. A missing status counts as not
            // authenticated: null info gives false, and the tip dialog is shown.
            boolean authed = info != null && info.getUserStatus() == 0;
            if (authed) {
                MainActivity.noOp();
                fg.startFragment(UCUserInfoFragment.class);
            } else {
                final UCUserStatusTryTipDialog tipDialog = new UCUserStatusTryTipDialog();
                // The confirm action looks the fragment up again because the dialog can be
                // confirmed after the fragment is gone. In that case the dialog stays open;
                // otherwise it closes and the auth page opens.
                tipDialog.setOnConfirm(new Runnable() {
                    @Override
                    public void run() {
                        BaseSimpleFragment fg = getFragment();
                        if (fg != null) {
                            tipDialog.dismiss();
                            MainActivity.noOp();
                            SimpleWebFragment.open(fg, AgreementUrls.AUTH_URL);
                        }
                    }
                });
                tipDialog.setOnCancel(new Runnable() {
                    @Override
                    public void run() {
                        tipDialog.dismiss();
                    }
                });
                // The dialog goes into the fragment's child fragment manager under a fixed tag.
                tipDialog.show(fg.getChildFragmentManager(), "UCUserStatusTryTipDialog");
            }
            // Recorded on every click that gets past the fragment check, whether it opened the
            // profile or the dialog.
            fg.trackEvent("420001");
        }

        public final void showAvatarViews() {
            // If the click view is missing, the description is left untouched too, because the
            // method returns before looking it up.
            View avatarAction = itemView.findViewById(R.id.avatar_click);
            if (avatarAction == null) {
                return;
            }
            avatarAction.setVisibility(View.VISIBLE);
            avatarAction.setOnClickListener(v -> onAvatarClick(v));

            View avatarDesc = itemView.findViewById(R.id.avatar_desc);
            if (avatarDesc == null) {
                return;
            }
            avatarDesc.setVisibility(View.VISIBLE);
        }

        public void bindUserInfo() {
            UserInfoResult.UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
            if (info == null) {
                return;
            }

            // With no stored status the method has already returned, so the click target and
            // description keep their layout visibility and get no listener.
            showAvatarViews();

            // headimage
            SimpleDraweeView HeadImage = itemView.findViewById(R.id.avatar_image);
            // Requests the image at 66 dp, converted to pixels, for both width and height.
            ApiManager.getInstance().loadImage(HeadImage, info.getHeadImage(), dpToPx(66.0F), dpToPx(66.0F));

            // name
            TextView userNameText = itemView.findViewById(R.id.avatar_name);
            if (userNameText != null) {
                userNameText.setText(info.getName());
            }

            // 视频鉴权红点
            View videoAuthenRedPoint = itemView.findViewById(R.id.avatar_red_count);
            if (videoAuthenRedPoint != null) {
                // GONE rather than INVISIBLE, so the badge takes no space when the status says not
                // to show it.
                videoAuthenRedPoint.setVisibility(info.showVideoAuthenRedPoint() ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Holder for the prescription row; its click listeners are attached once in the constructor,
     * so rebinding never adds more.
     */
    public static class PrescriptionHolder extends BaseSimpleFragment.FragmentViewHolder {

        public PrescriptionHolder(View itemView) {
            super(itemView);

            View caCertClick = itemView.findViewById(R.id.ca_cert_click);
            if (caCertClick != null) {
                caCertClick.setOnClickListener(v -> onCaCertClick(v));
            }

            View prescriptionClick = itemView.findViewById(R.id.prescription_click);
            if (prescriptionClick != null) {
                prescriptionClick.setOnClickListener(v -> onPrescriptionClick(v));
            }

            View handwrittenClick = itemView.findViewById(R.id.handwritten_click);
            if (handwrittenClick != null) {
                handwrittenClick.setOnClickListener(v -> onHandwrittenClick(v));
            }
        }

        /**
         * Each click handler checks for a live fragment first; without one the click does nothing.
         */
        private void onCaCertClick(View v) {
            final HostFragment fg = getFragment();
            if (fg != null) {
                fg.startFragment(CACertSettingFragment.class);
            }
        }

        private void onPrescriptionClick(View v) {
            final HostFragment fg = getFragment();
            if (fg != null) {
                MainActivity.noOp();
                fg.startFragment(PresListFragment.class);
            }
        }

        private void onHandwrittenClick(View v) {
            final BaseSimpleFragment fg = getFragment();
            if (fg != null) {
                SimpleWebFragment.open(fg, AgreementUrls.HANDWRITTEN_URL);
            }
        }

        public void bindPrescription() {

        }
    }

    /**
     * Holder for the settings row; like the prescription row, it wires its single click listener
     * at construction.
     */
    public static class ConfigHolder extends BaseSimpleFragment.FragmentViewHolder {

        public ConfigHolder(View itemView) {
            super(itemView);

            View settingClick = itemView.findViewById(R.id.setting_click);
            if (settingClick != null) {
                settingClick.setOnClickListener(v -> onSettingClick(v));
            }
        }

        private void onSettingClick(View v) {
            final HostFragment fg = getFragment();
            MainActivity.noOp();
            if (fg != null) {
                fg.startFragment(UCSettingFragment.class);
            }
        }

        public void bindConfig() {

        }
    }
}
