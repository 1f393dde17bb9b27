/*
 * Shows the phone number bound to the account and offers a help button. After the view is built,
 * fetchUserPhone runs with this fragment as host. A successful result fills the number view. A
 * refused result, a transport failure or a missing network each shows a toast instead. The help
 * button opens the help content only when the hosting activity is a BaseActivity.
 */
package cn.fenvatec.app.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.UserPhoneResult;
import cn.yl.beijing.xijingid.R;

import com.dalritec.core.base.BaseActivity;

import unnamed.ApiCall;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.ResponseCallback;

/**
 * 绑定手机：显示当前绑定的手机号（getUserPhone）；更换号码要联系客服，按钮打开帮助。
 */
public class UCUserBindPhoneFragment extends HostFragment<BaseFragmentPresenter> {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_uc_bind_phone, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.uc_bind_phone_title);
        setToolbarBackEnabled(true);
        // Because of the type check, a host activity of any other type makes this button do
        // nothing.
        findView(R.id.uc_bind_phone_help).setOnClickListener(v -> {
            Activity activity = getActivity();
            if (activity instanceof BaseActivity) SP.getInstance2().showHelpContent((BaseActivity) activity);
        });
        SP.getInstance2().fetchUserPhone(this, new ResponseCallback<UserPhoneResult>() {
            @Override
            public void onRequest(ApiCall<UserPhoneResult> call) {
            }

            @Override
            public void onWaiting(ApiCall<UserPhoneResult> call) {
            }

            @Override
            public void onResponse(ApiCall<UserPhoneResult> call, UserPhoneResult result) {
                TextView phone = findView(R.id.uc_bind_phone_number);
                // A null result is treated as a network error, and a refused result shows the
                // server's message. In both cases the number view is left unchanged.
                if (result != null && result.isSuccess()) {
                    if (phone != null) phone.setText(result.getPhone());
                } else {
                    showToast(result == null ? getResString(R.string.error_network_error_tip) : result.getMsg());
                }
            }

            @Override
            public void onFailure(ApiCall<UserPhoneResult> call, Throwable t) {
                // A transport failure shows the same generic network error that a null result
                // gets.
                showToast(getResString(R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(ApiCall<UserPhoneResult> call) {
                showToast(getResString(R.string.dialog_text_m2));
            }
        });
    }
}
