/*
 * Reuses the forgotten-password screen for a signed-in user, changing only the toolbar title and
 * prefilling the phone field with the mobile number from the stored user status.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.ForgetPasswordFragment;
import cn.fenvatec.app.result.UserInfoResult;
import cn.yl.beijing.xijingid.R;

/**
 * 修改密码（设置页打开）：与找回密码同一流程（短信验证码、新密码），手机号预先填好当前绑定的号码。
 */
public class UCChangePasswordFragment extends ForgetPasswordFragment {

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.uc_change_pwd_title);
        // The prefill is skipped when the field, the stored status or its mobile number is missing
        // or empty, so the field is left as the parent set it.
        UserInfoResult.UserStatusInfo statusInfo = SP.getInstance2().getUserStatusInfo();
        EditText phoneInput = findView(R.id.phone_input);
        if (phoneInput != null && statusInfo != null && !TextUtils.isEmpty(statusInfo.getMobile())) {
            phoneInput.setText(statusInfo.getMobile());
        }
    }
}
