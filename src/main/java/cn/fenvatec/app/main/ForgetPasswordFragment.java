/*
 * Requests go in this order: getSMSCode, then checkSMSCode, then RESET_METHOD, and each step sends
 * the trimmed mobile, code and password fields. The fields are refreshed by one text watcher,
 * which also enables or disables both buttons. A successful code request starts a 120-second
 * CountDownTimer. While countDownTimer is non-null, get-code stays disabled. The inner Callback
 * shows the load dialog while a request is pending and hides it on failure. Each onResponse closes
 * the dialog itself, except a passed code check, which leaves it open for the reset request that
 * follows.
 */
package cn.fenvatec.app.main;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.CheckInviteCodeResult;
import cn.fenvatec.app.result.RegisterResult;
import cn.fenvatec.app.result.SMSCodeResult;
import cn.yl.beijing.xijingid.R;

import com.dalritec.core.base.NUtils;

import unnamed.ApiCall;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.ResponseCallback;

/**
 * 找回密码（登录页打开，放在 HomeKeyTipActivity 里）：手机号收验证码，校验后设新密码，
 * 成功后回到登录页。
 */
public class ForgetPasswordFragment extends HostFragment<BaseFragmentPresenter> {
    /** 设新密码的接口：手机号、验证码、新密码（mobile, code, passwd）。 */
    public static final String RESET_METHOD = "registerStep2";

    /**
     * These hold the trimmed text of the three inputs and are rewritten on every edit. The
     * requests read them, not the views. They start empty, so both buttons start disabled.
     */
    public String mobile = "";
    public String code = "";
    public String password = "";
    /**
     * Null whenever no countdown runs. Set in startCountdown and cleared in onFinish and
     * onDestroyView.
     */
    public CountDownTimer countDownTimer;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forget_password, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.forget_password_title);
        setToolbarBackEnabled(true);

        final EditText phoneInput = findView(R.id.phone_input);
        final EditText codeInput = findView(R.id.code_input);
        final EditText passwordInput = findView(R.id.password_input);
        final TextView getCode = findView(R.id.get_code);
        NUtils.setMaxLength(phoneInput, 11);
        // The 4-character limit matches the commit rule code.length() == 4, so a full-length code
        // is the only one that enables commit.
        NUtils.setMaxLength(codeInput, 4);
        NUtils.setMaxLength(passwordInput, 14);
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // One watcher serves all three inputs, so any edit re-reads every field, not just
                // the one that changed.
                mobile = phoneInput.getText().toString().trim();
                code = codeInput.getText().toString().trim();
                password = passwordInput.getText().toString().trim();
                // During a countdown, editing the phone never re-enables get-code. onFinish
                // decides that when the count ends.
                getCode.setEnabled(countDownTimer == null && mobile.length() > 0);
                // Example: with phone "13800000000", code "123" and a password, commit stays
                // disabled until a fourth code character is typed.
                findView(R.id.commit).setEnabled(mobile.length() > 0 && code.length() == 4 && password.length() > 0);
            }
        };
        phoneInput.addTextChangedListener(watcher);
        codeInput.addTextChangedListener(watcher);
        passwordInput.addTextChangedListener(watcher);
        // The watcher has not run yet, so both buttons are set to their empty-input state here.
        getCode.setEnabled(false);
        findView(R.id.commit).setEnabled(false);

        final View passwordHint = findView(R.id.password_hint);
        passwordHint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passwordHint.setSelected(!passwordHint.isSelected());
                // Selected means the password is shown in plain text. Each tap flips the state and
                // rebuilds the input type from it.
                passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | (passwordHint.isSelected()
                        ? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
                // Puts the cursor back at the end of the text after the input type changes.
                passwordInput.setSelection(passwordInput.getText().length());
            }
        });
        getCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestSmsCode();
            }
        });
        findView(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCodeAndReset();
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling stops onTick and onFinish from writing to the views of a destroyed layout.
        // Clearing the field lets a rebuilt view treat get-code as free again.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroyView();
    }

    public final void requestSmsCode() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("act", "login"); // 与登录同一种验证码：未注册的手机号收不到
        // Loading, failure and no-network are handled by Callback. Only the server's answer is
        // handled here.
        request(AppCBSApi.class, "getSMSCode", params, new Callback<SMSCodeResult>() {
            @Override
            public void onResponse(ApiCall<SMSCodeResult> call, SMSCodeResult response) {
                closeSimpleLoadDialog();
                if (response != null && response.isSuccess()) {
                    startCountdown();
                } else {
                    // A null response gets the generic network tip. Otherwise the server's own
                    // message is shown.
                    showToast(response == null ? getResString(R.string.error_network_error_tip) : response.getMsg());
                }
            }
        });
    }

    /** 120 秒内按钮显示剩余秒数，不能再发。 */
    public final void startCountdown() {
        final TextView getCode = findView(R.id.get_code);
        getCode.setEnabled(false);
        // Runs for 120,000 ms, ticking once per second.
        countDownTimer = new CountDownTimer(120 * 1000L, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Adding 999 before dividing rounds the seconds up. 119,400 ms shows 120, and 400
                // ms shows 1, so the text never reads 0 while counting.
                getCode.setText(getResString(R.string.get_code_changed, (int) ((millisUntilFinished + 999) / 1000)));
            }

            @Override
            public void onFinish() {
                // Cleared before re-enabling, so the watcher's countDownTimer == null check
                // agrees. The button comes back only if a phone number is still entered.
                countDownTimer = null;
                getCode.setText(R.string.get_code);
                getCode.setEnabled(mobile.length() > 0);
            }
        }.start();
    }

    public final void checkCodeAndReset() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("act", "login");
        request(AppCBSApi.class, "checkSMSCode", params, new Callback<CheckInviteCodeResult>() {
            @Override
            public void onResponse(ApiCall<CheckInviteCodeResult> call, CheckInviteCodeResult response) {
                // On success the load dialog stays open, and resetPassword's response closes it.
                if (response != null && response.isSuccess()) {
                    resetPassword();
                } else {
                    closeSimpleLoadDialog();
                    showToast(response == null ? getResString(R.string.error_network_error_tip) : response.getMsg());
                }
            }
        });
    }

    public final void resetPassword() {
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("code", code);
        params.put("passwd", password);
        // The verified code is sent again with the new password.
        request(AppCBSApi.class, RESET_METHOD, params, new Callback<RegisterResult>() {
            @Override
            public void onResponse(ApiCall<RegisterResult> call, RegisterResult response) {
                closeSimpleLoadDialog();
                if (response != null && response.isSuccess()) {
                    showToast(getResString(R.string.forget_password_done));
                    // Closes this page after the success toast.
                    finish();
                } else {
                    showToast(response == null ? getResString(R.string.error_network_error_tip) : response.getMsg());
                }
            }
        });
    }

    /** 请求中显示加载框；失败与无网提示后收起。 */
    public abstract class Callback<T> implements ResponseCallback<T> {
        @Override
        public void onRequest(ApiCall<T> call) {
            showSimpleLoadDialog();
        }

        @Override
        public void onWaiting(ApiCall<T> call) {
            showSimpleLoadDialog();
        }

        @Override
        public void onFailure(ApiCall<T> call, Throwable t) {
            closeSimpleLoadDialog();
            showToast(getResString(R.string.error_network_error_tip));
        }

        @Override
        public void onNoNetwork(ApiCall<T> call) {
            closeSimpleLoadDialog();
            showToast(getResString(R.string.dialog_text_m2));
        }
    }
}
