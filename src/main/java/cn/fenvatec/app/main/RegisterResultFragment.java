/*
 * Opened as this exact class, it only dispatches. It reads the saved user status from SP, lets
 * resultPage pick the result page and fill its arguments, starts that page and finishes itself.
 * The result pages extend this class, and the class check keeps them from dispatching again.
 */
package cn.fenvatec.app.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.UserInfoResult;

import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * 注册结果页：申请提交后用户状态不是 6 时打开，按保存的用户状态换成对应的结果页。
 * 各结果页继承本类，只显示自己的内容。
 */
public class RegisterResultFragment extends HostFragment<BaseFragmentPresenter> {

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        // Result pages call super here too. Without this check, each one would open another result
        // page and close itself.
        if (getClass() != RegisterResultFragment.class) {
            return;
        }
        Bundle args = new Bundle();
        // resultPage writes into args as a side effect, so the bundle must exist before the call.
        Class<? extends Fragment> page = resultPage(SP.getInstance2().getUserStatusInfo(), args);
        startFragment(page, args);
        finish();
    }

    /**
     * 认证失败（3）→ AuthResultFail（Reason）；账号审核失败 → AccountResultFail（Reason）；
     * 认证中（2）→ AuthResultIng；其余 → AuthResultNone（Name、Money）。
     */
    public static Class<? extends Fragment> resultPage(UserInfoResult.UserStatusInfo info, Bundle args) {
        // A null status gets the none page without the Name and Money arguments.
        if (info == null) {
            return AuthResultNoneFragment.class;
        }
        // Order matters. Status 3 wins even when a fail reason is set. Status 2 with a non-empty
        // fail reason still goes to AccountResultFail, because the reason is checked first.
        if (info.getAuthenStatus() == 3) {
            args.putString("Reason", info.getAuthenResaon());
            return AuthResultFailFragment.class;
        }
        if (!TextUtils.isEmpty(info.getUserFailReason())) {
            args.putString("Reason", info.getUserFailReason());
            return AccountResultFailFragment.class;
        }
        if (info.getAuthenStatus() == 2) {
            return AuthResultIngFragment.class;
        }
        args.putString("Name", info.getInvitName());
        args.putString("Money", info.getInvitAmount());
        return AuthResultNoneFragment.class;
    }
}
