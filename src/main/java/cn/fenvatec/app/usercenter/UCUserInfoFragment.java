/*
 * Shows the signed-in user's profile as a refreshable list of two cards: a doctor card and a
 * personal card. Neither card appears until the first user-info fetch succeeds. onViewCreated
 * clears userInfoLoaded and starts a refresh through getRefreshRequest. onRefreshSuccess stores
 * the result in the SP cache, sets the flag and redraws the top tip. Both holders read user info
 * from the SP cache rather than from the refresh result, so they show whatever was last saved
 * there. Local broadcasts from other screens trigger a redraw, a re-fetch or a status refresh, and
 * skipNextRefresh lets one update broadcast after a refresh pass without a redraw.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.ResizeInputActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.HashMap;

import unnamed.ApiCall;
import unnamed.AgreementUrls;
import unnamed.HostFragment;
import unnamed.ApiManager;
import unnamed.BaseFragmentPresenter;

/**
 * 用户信息
 */
public class UCUserInfoFragment extends BaseSimpleFragment<BaseFragmentPresenter, UserInfoResult, UserInfoResult> {

    /**
     * Set by onRefreshSuccess and consumed by the next UpdateUserInfoSuccess broadcast. That
     * broadcast skips notifyDataChanged once and clears the flag, so later broadcasts redraw as
     * normal.
     */
    public boolean skipNextRefresh = false;

    /**
     * Gates getItemTotal: while false the list has no items. It becomes true only in
     * onRefreshSuccess and is reset in onViewCreated, so a recreated view starts empty until its
     * fetch succeeds.
     */
    public boolean userInfoLoaded = false;

    public UCUserInfoFragment() {
        // Empty
    }

    @Override
    public int getItemTotal() {
        // 用户信息加载后显示专家信息和个人信息两项
        return userInfoLoaded ? 2 : 0;
    }

    @Override
    public int getItemType(int position) {
        // Position 0 maps to view type 1 (doctor card) and position 1 to view type 2 (personal
        // card), matching the cases in createItemViewHolder. Any other position is left to the
        // base class.
        if (position == 0) {
            return 1;
        } else if (position == 1) {
            return 2;
        } else {
            return super.getItemType(position);
        }
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // Dispatch is by holder class, not by position, so a holder the base class created for
        // some other type still reaches super.bindItem.
        if (holder instanceof DoctorInfoHolder) {
            DoctorInfoHolder.bind((DoctorInfoHolder)holder);
        } else if (holder instanceof PersonalInfoHolder) {
            PersonalInfoHolder.bind((PersonalInfoHolder)holder);
        } else {
            super.bindItem(holder, position);
        }
    }

    @Override
    public ApiCall<UserInfoResult> getRefreshRequest() {
        // The getUserInfo call is built with an empty parameter map, so this fragment adds no
        // request fields.
        HashMap<String, String> param = new HashMap<>();
        return ApiManager.getInstance().createCall(this,
                AppCBSApi.class,
                "getUserInfo",
                param);
    }

    @Override
    public void onReceiveLocalBroadcast(String action, Bundle args) {
        // Example: a refresh succeeds and sets the flag to true. The first UpdateUserInfoSuccess
        // then only clears it without redrawing, and the second broadcast calls notifyDataChanged.
        if ("UpdateUserInfoSuccess".equals(action)) {
            // 信息更改同步到界面
            if (!skipNextRefresh) {
                notifyDataChanged();
            } else {
                skipNextRefresh = false;
            }
        } else if ("UpdateUserStatusInfoSuccess".equals(action)) {
            // 用户状态更改同步
            refreshInternal(false);
        } else if ("HideAuthingTip".equals(action)) {
            // Rebuilds the top tip from the current SP state through showAuthTip.
            showAuthTip();
        } else if ("AuthVideoCompleted".equals(action)) {
            refreshInternal(false);
        } else if ("AuthFinish".equals(action) || "AuthFinish-Success".equals(action)) {
            // This branch only asks SP to refresh the user status; it neither re-fetches nor
            // redraws the list itself.
            SP.getInstance2().refreshUserStatus();
        }
    }

    /**
     * 专家信息holder
     */
    public static class DoctorInfoHolder extends FragmentViewHolder {

        public DoctorInfoHolder(View itemView) {
            super(itemView);
        }

        public static void bind(DoctorInfoHolder holder) {
            holder.fillDoctorInfo();
        }

        /**
         * Leaves the views untouched when the holder's fragment is gone, has no activity, or SP
         * has no cached user info. Each text view is null-checked, so a layout missing one of
         * these ids still fills the others.
         */
        public final void fillDoctorInfo() {
            Fragment fragment = getFragment();
            UserInfoResult.UserInfo userInfo = SP.getInstance2().getUserInfo();
            if (fragment != null && fragment.getActivity() != null && userInfo != null) {
                // 用户姓名
                TextView textView = itemView.findViewById(R.id.user_info_name);
                if (textView != null) {
                    textView.setText(userInfo.getName());
                }
                // 医院名称
                textView = itemView.findViewById(R.id.user_info_hospital);
                if (textView != null) {
                    textView.setText(userInfo.getHospitalName());
                }
                // 科室
                textView = itemView.findViewById(R.id.user_info_room);
                if (textView != null) {
                    textView.setText(userInfo.getDept2Name());
                }
                // 职称
                textView = itemView.findViewById(R.id.user_info_title);
                if (textView != null) {
                    textView.setText(userInfo.getMedicalTitle());
                }
            }
        }

    }

    /**
     * 个人信息holder
     */
    public static class PersonalInfoHolder extends FragmentViewHolder {

        /**
         * Click handlers are wired once here, not in bind. Each handler reads user info from SP at
         * click time, so it sees the latest cached values. The avatar and bind-phone views are not
         * null-checked, so the personal layout must contain both ids.
         */
        public PersonalInfoHolder(View itemView) {
            super(itemView);
            itemView.findViewById(R.id.user_info_avatar).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HostFragment hostFragment = getFragment();
                    if (hostFragment != null) {
                        // 修改头像
                        hostFragment.startFragment(UCUserAvatarFragment.class);
                    }
                }
            });
            itemView.findViewById(R.id.user_info_bind_phone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HostFragment hostFragment = getFragment();
                    if (hostFragment != null) {
                        // 更换手机号
                        hostFragment.startFragment(UCUserBindPhoneFragment.class);
                    }
                }
            });
            // This view is also dereferenced without a null check; the same applies to
            // user_info_summary below.
            TextView textView = itemView.findViewById(R.id.user_info_speciality);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HostFragment hostFragment = getFragment();
                    UserInfoResult.UserInfo userInfo = SP.getInstance2().getUserInfo();
                    if (hostFragment != null && userInfo != null) {
                        // 设置擅长资料：查询或录入
                        Bundle args = new Bundle();
                        // Adept status 0 means under review, and adept set 1 means editable. Both
                        // flags and the current text travel as Reviewing, Editable and Input,
                        // which UCUserSSFragment.onViewCreated reads back. Example: status 0 with
                        // set 1 gives Reviewing true and Editable true, and the child still shows
                        // read-only because it checks reviewing first.
                        boolean reviewing = userInfo.getAdeptStatus() == 0;
                        boolean editable = userInfo.getAdeptSet() == 1;
                        args.putBoolean("Reviewing", reviewing);
                        args.putBoolean("Editable", editable);
                        args.putString("Input", userInfo.getAdeptIntroduction());
                        // An editable field opens the editor inside ResizeInputActivity; otherwise
                        // the same fragment opens in place for viewing only.
                        if (editable) {
                            hostFragment.startFragmentInActivity(UCUserSpecialityFragment.class, ResizeInputActivity.class, args);
                        } else {
                            // 查询
                            hostFragment.startFragment(UCUserSpecialityFragment.class, args);
                        }
                    }
                }
            });
            textView = itemView.findViewById(R.id.user_info_summary);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    HostFragment hostFragment = getFragment();
                    UserInfoResult.UserInfo userInfo = SP.getInstance2().getUserInfo();
                    if (hostFragment != null && userInfo != null) {
                        // 设置简介资料：查询或录入
                        Bundle args = new Bundle();
                        // Same mapping as the speciality row, using the intro status, intro set
                        // flag and introduction text.
                        boolean reviewing = userInfo.getIntroStatus() == 0;
                        boolean editable = userInfo.getIntroSet() == 1;
                        args.putBoolean("Reviewing", reviewing);
                        args.putBoolean("Editable", editable);
                        args.putString("Input", userInfo.getIntroduction());
                        if (editable) {
                            hostFragment.startFragmentInActivity(UCUserSummaryFragment.class, ResizeInputActivity.class, args);
                        } else {
                            // 查询
                            hostFragment.startFragment(UCUserSummaryFragment.class, args);
                        }
                    }
                }
            });
        }

        public static void bind(PersonalInfoHolder holder) {
            holder.fillPersonalInfo();
        }

        /**
         * Uses the same guard as fillDoctorInfo. Unlike the text views, the avatar view is passed
         * to loadImage without a null check.
         */
        public final void fillPersonalInfo() {
            Fragment fragment = getFragment();
            UserInfoResult.UserInfo userInfo = SP.getInstance2().getUserInfo();
            if (fragment != null && fragment.getActivity() != null && userInfo != null) {
                // 用户头像
                SimpleDraweeView draweeView = itemView.findViewById(R.id.user_info_avatar_image);
                // The image is requested at 50 dp by 50 dp, converted to pixels for the current
                // screen density.
                ApiManager.getInstance().loadImage(draweeView, userInfo.getHeadImage(), dpToPx(50.0F), dpToPx(50.0F));
                // 绑定手机
                TextView textView = itemView.findViewById(R.id.user_info_bind_phone);
                if (textView != null) {
                    textView.setText(userInfo.getMobile());
                }
                // 擅长资料
                textView = itemView.findViewById(R.id.user_info_speciality);
                if (textView != null) {
                    textView.setText(userInfo.getAdeptNotice());
                }
                // 简介资料
                textView = itemView.findViewById(R.id.user_info_summary);
                if (textView != null) {
                    textView.setText(userInfo.getIntroNotice());
                }
            }
        }
    }

    @Override
    public FragmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // View types 1 and 2 must stay in step with getItemType; any other type is built by the
        // base class.
        if (viewType == 1) {
            // 专家信息
            View v = layoutInflater.inflate(R.layout.view_user_info_item_doctor, parent, false);
            return new DoctorInfoHolder(v);
        } else if (viewType == 2) {
            // 个人信息
            View v = layoutInflater.inflate(R.layout.view_user_info_item_personal, parent, false);
            return new PersonalInfoHolder(v);
        } else {
            return super.createItemViewHolder(parent, viewType);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showToolbar();

        setToolbarTitle(R.string.user_info_title);

        setToolbarBackEnabled(true);

        // 支持下拉刷新
        setRefreshEnabled(true);

        // 不支持上拉加载更多
        setLoadMoreEnabled(false);

        // Cleared before refreshInternal so no cards show until this fetch succeeds.
        userInfoLoaded = false;

        refreshInternal(false);
    }

    /**
     * Gathers the four tip views and hands them to SP.updateTopTip, which decides what the tip
     * shows. The click listener branches on the tapped view's tag, which must be a String or null.
     * "Auth" opens the auth page and "SetBankCard" opens the bank card page, each with its own
     * tracking event, and any other tag does nothing.
     */
    public final void showAuthTip() {
        View containerView = findView(R.id.auth_container);
        TextView tipView = findView(R.id.auth_tip);
        TextView gotoView = findView(R.id.auth_goto);
        ImageView closeView = findView(R.id.auth_close);
        SP.getInstance2().updateTopTip(this, containerView, tipView, gotoView, closeView, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String tag = (String) view.getTag();
                if ("Auth".equals(tag)) {
                    SimpleWebFragment.open(UCUserInfoFragment.this, AgreementUrls.AUTH_URL);
                    trackEvent("210011");
                } else if ("SetBankCard".equals(tag)) {
                    SimpleWebFragment.open(UCUserInfoFragment.this, AgreementUrls.BANK_CARD_URL);
                    trackEvent("210013");
                }
            }
        });
    }

    /**
     * Order: the tip is redrawn, then skipNextRefresh is set, then the data is saved to SP, then
     * userInfoLoaded is set. Because the holders read from SP, saving must happen before the cards
     * are bound.
     */
    @Override
    public void onRefreshSuccess(ApiCall<UserInfoResult> request, UserInfoResult data) {
        // 更新头部提示信息
        showAuthTip();

        // 跳过下一次刷新
        skipNextRefresh = true;

        // 更新本地用户信息缓存
        SP.getInstance2().saveUserInfo(data);

        // 设置用户信息加载成功标记
        userInfoLoaded = true;
    }

}
