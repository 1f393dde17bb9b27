/*
 * Runs the login screen, with password login and SMS-code login on two tabs. Text watchers copy
 * each input into a string field and call updateSubmitState, which enables submit from those
 * fields and from which layout is visible. Requesting a code starts a 120-second countdown kept in
 * this activity's fields and driven by CountdownTask on a Timer, with label updates posted back to
 * the button. Intents whose "From" extra names a kick-off, ban or rejection show a notice on
 * create and on each new intent. The static mToBeLeft flag is raised on back, on home and on
 * navigation taps, and cleared on resume.
 */
package cn.fenvatec.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.develop.DevToolFragment;
import cn.fenvatec.app.result.LoginResult;
import cn.fenvatec.app.result.SMSCodeResult;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.NUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import unnamed.ApiCall;
import unnamed.ActivityLoginBinding;
import unnamed.AgreementUrls;
import unnamed.AppUtils;
import unnamed.BannedDialogFragment;
import unnamed.BaseFragmentPresenter;
import unnamed.PageNavigator;
import unnamed.ResponseCallback;
import unnamed.StatusBarHelper;

public class LoginActivity extends BaseActivity<BaseFragmentPresenter> {

    /**是否即将离开该页面（结束/跳转）*/
    public static boolean mToBeLeft = false;

    /**
     * Views are reached through this binding, and most setup code null-checks each child before
     * using it.
     */
    public ActivityLoginBinding mBinding;

    // Home键监听
    public HomeKeyReceiver mHomeKeyReceiver;

    // 短信验证码倒计时
    public final int mCountDownSeconds = 120;
    /**
     * Remaining ticks. startCountdown resets it to 120 and each CountdownTask run lowers it by
     * one. The zero pass leaves it at -1 until the next start.
     */
    public int mCountDownCount = mCountDownSeconds;
    /**
     * True from startCountdown until the count reaches zero or stopCountdown cancels a live timer.
     * While it is true the send button stays disabled and its clicks are ignored.
     */
    public boolean mIsCountingDown = false;

    // 请求界面
    public boolean mIsRequestingUIOpend = false;

    /**标记即将离开该页面*/
    public static void markToBeLeft() {
        // The flag is static, so it is shared by every instance and by the static receiver;
        // onResume clears it again.
        mToBeLeft = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setup(this);
        // Inflating and setting the content must come before the setup calls below, which all
        // reach views through the binding.
        mBinding = ActivityLoginBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        // 标题
        if (mBinding.titleView != null) {
            mBinding.titleView.setText(R.string.wptitle_login);
            mBinding.titleView.setVisibility(View.VISIBLE);
        }

        // 设置模式标签切换
        setupLoginModeTabs();

        // 用户名输入
        setupUsernameInput();

        // 密码输入
        setupPasswordInput();

        // 发送验证码按钮
        setupSendCodeButton();

        // 验证码输入
        setupSmsCodeInput();

        // 登陆按钮
        setupLoginButton();

        // 开发人员工具入口（发布版本隐藏）
        setupDevToolEntry();

        // 停止倒计时
        stopCountdown();
        // 清除请求中标志
        mIsRequestingUIOpend = false;

        // 忘记密码
        if (mBinding.forgetPasswordButton != null) {
            // Raises the leave flag before opening the forgot-password page; onResume clears it
            // when this screen returns.
            mBinding.forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mToBeLeft = true;
                    startFragmentInActivity(ForgetPasswordFragment.class, HomeKeyTipActivity.class);
                }
            });
        }

        // 处理KickOff and Banned
        handleIntent(getIntent());

        // 监听Home键事件
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Home presses arrive as ACTION_CLOSE_SYSTEM_DIALOGS broadcasts. The receiver is kept in a
        // field so onDestroy can unregister it.
        mHomeKeyReceiver = new HomeKeyReceiver();
        registerReceiver(mHomeKeyReceiver, filter);

        // 设置协议文字
        setupAgreementText();
    }

    @Override
    public void onDestroy() {
        // Cancels the timer so no further CountdownTask runs post to this activity's views after
        // destruction; the receiver is unregistered for the same lifetime.
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
        if (mHomeKeyReceiver != null) {
            unregisterReceiver(mHomeKeyReceiver);
        }
        super.onDestroy();
    }

    /**
     * A static nested class, so it holds no activity reference and only writes the static flag. It
     * reacts only to the close-system-dialogs action when its reason extra is exactly "homekey".
     */
    public static class HomeKeyReceiver extends BroadcastReceiver {
        public HomeKeyReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // 突然退出应用的情况
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {            // "android.intent.action.CLOSE_SYSTEM_DIALOGS"
                String reason = intent.getStringExtra("reason");
                if ("homekey".equals(reason)) {                                 // "homekey"
                    mToBeLeft = true;
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按下 BACK
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // This only marks the flag. The key is still passed to the base class, so back behaves
            // as usual.
            mToBeLeft = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls return this intent. Any running countdown is
        // stopped before the new intent's notice is handled.
        setIntent(intent);
        // 停止倒计时
        stopCountdown();
        // 处理KickOff and Banned
        handleIntent(intent);
    }

    @Override
    public void onPause(Bundle savedInstanceState) {
        super.onPause(savedInstanceState);
    }

    @Override
    public void onResume(Bundle savedInstanceState) {
        // Cleared each time the screen resumes, so a value set on leaving lasts only until the
        // return.
        super.onResume(savedInstanceState);
        // 恢复正常退出时的状态
        mToBeLeft = false;
    }

    @Override
    public void onKeyboardOpened() {
    }

    @Override
    public void onKeyboardClosed() {
    }

    /**
     * Starts in password mode and wires both tabs to swap the selected tab and the visible layout.
     * updateSubmitState depends on that visibility, so each tab click re-runs it.
     */
    public final void setupLoginModeTabs() {
        if (mBinding.passwordTab != null) {
            mBinding.passwordTab.setSelected(true);        // 默认选中密码登陆
        }
        if (mBinding.smsTab != null) {
            mBinding.smsTab.setSelected(false);
        }
        if (mBinding.passwordLayout != null) {
            mBinding.passwordLayout.setVisibility(View.VISIBLE);       // 默认显示密码登陆控件
        }
        if (mBinding.smsLayout != null) {
            mBinding.smsLayout.setVisibility(View.GONE);
        }

        // 密码登陆标签
        if (mBinding.passwordTab != null) {
            mBinding.passwordTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mBinding.passwordTab != null)
                        mBinding.passwordTab.setSelected(true);
                    if (mBinding.smsTab != null)
                        mBinding.smsTab.setSelected(false);
                    if (mBinding.passwordLayout != null)
                        mBinding.passwordLayout.setVisibility(View.VISIBLE);
                    if (mBinding.smsLayout != null)
                        mBinding.smsLayout.setVisibility(View.GONE);

                    // 焦点输入框
                    if (mBinding.usernameInput != null)
                        mBinding.usernameInput.requestFocus();

                    // 提交按钮状态更新
                    updateSubmitState();
                }
            });
        }

        // 验证码登陆标签
        if (mBinding.smsTab != null) {
            mBinding.smsTab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mBinding.passwordTab.setSelected(false);
                    mBinding.smsTab.setSelected(true);
                    if (mBinding.passwordLayout != null)
                        mBinding.passwordLayout.setVisibility(View.GONE);
                    if (mBinding.smsLayout != null)
                        mBinding.smsLayout.setVisibility(View.VISIBLE);

                    // 焦点输入框
                    if (mBinding.mobileInput != null)
                        mBinding.mobileInput.requestFocus();

                    // 提交按钮状态更新
                    updateSubmitState();
                }
            });
        }
    }

    public String mUsername = "";
    /**
     * Watches the username field. Only the trimmed text is kept and sent, so a field of only
     * spaces counts as empty and keeps submit disabled.
     */
    public final void setupUsernameInput() {
        if (mBinding.usernameInput != null) {
            // Focus starts in the username field, matching the password tab that is selected by
            // default.
            mBinding.usernameInput.requestFocus();
            mBinding.usernameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mUsername = s.toString().trim();
                    updateSubmitState();
                }
            });
        }
    }

    public String mPassword = "";
    public final void setupPasswordInput() {
        // These two views are looked up by id instead of through the binding; nothing below runs
        // unless both exist.
        EditText pi = findViewById(R.id.password_input);
        ImageView ph = findViewById(R.id.password_hint);
        if (pi != null && ph != null) {
            // Masked text is the starting state, and the toggle below compares against this exact
            // flag combination.
            pi.setInputType(EditorInfo.TYPE_CLASS_TEXT |
                    EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
            pi.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimmed like the other fields, so spaces at either end of a password are
                    // dropped before it is sent.
                    mPassword = s.toString().trim();
                    updateSubmitState();
                }
            });
            ph.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the exact masked combination counts as hidden, and any other input type
                    // is switched back to masked. The hint's selected state mirrors visibility:
                    // selected means the text is shown.
                    int inputType = pi.getInputType();
                    if (inputType == (EditorInfo.TYPE_CLASS_TEXT |
                            EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)) {
                        pi.setInputType(EditorInfo.TYPE_CLASS_TEXT |
                                EditorInfo.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        ph.setSelected(true);
                    } else {
                        pi.setInputType(EditorInfo.TYPE_CLASS_TEXT |
                                EditorInfo.TYPE_TEXT_VARIATION_PASSWORD);
                        ph.setSelected(false);
                    }
                    // Changing the input type can move the cursor, so it is put back at the end of
                    // the text.
                    pi.setSelection(pi.getText().length());
                }
            });
            // Syncs the hint with the current type. The type was just set to masked, so this
            // leaves the hint unselected.
            if (pi.getInputType() == (EditorInfo.TYPE_CLASS_TEXT |
                    EditorInfo.TYPE_TEXT_VARIATION_PASSWORD)) {
                ph.setSelected(false);
            } else {
                ph.setSelected(true);
            }
        }
    }

    public String mMobile = "";
    /**
     * Wires the mobile field, which is capped at 11 characters, and the send-code button. The
     * button is enabled only while no countdown runs and the trimmed number is non-empty.
     */
    public final void setupSendCodeButton() {
        if (mBinding.mobileInput != null && mBinding.sendCodeButton != null) {
            NUtils.setMaxLength(mBinding.mobileInput, 11);
            mBinding.mobileInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    mMobile = s.toString().trim();
                    // Re-evaluated on each edit, so clearing the number disables the button again;
                    // during a countdown it stays disabled whatever is typed.
                    mBinding.sendCodeButton.setEnabled(!mIsCountingDown && mMobile.length() > 0);
                    updateSubmitState();
                }
            });
            mBinding.sendCodeButton.setEnabled(!mIsCountingDown && mMobile.length() > 0);
            // Resumes ticking if a countdown is flagged as running when this setup runs.
            if (mIsCountingDown)
                startCountdownTimer(mBinding.sendCodeButton);
            mBinding.sendCodeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clicks during a countdown are ignored. requestSmsCode adds its own guard
                    // against overlapping requests.
                    if (!mIsCountingDown) {
                        requestSmsCode();
                    }
                }
            });
        }
    }

    public String mSmsCode = "";
    public final void setupSmsCodeInput() {
        if (mBinding.smsCodeInput != null) {
            // Codes are capped at four characters, but submit enables as soon as the field is
            // non-empty, not only at four.
            NUtils.setMaxLength(mBinding.smsCodeInput, 4);
            mBinding.smsCodeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    mSmsCode = s.toString().trim();
                    updateSubmitState();
                }
            });
        }
    }

    public final void setupDevToolEntry() {
        if (mBinding.debugLayout != null) {
            // The dev-tool area is hidden when AppUtils.isReleaseBuild() is true and shown
            // otherwise.
            mBinding.debugLayout.setVisibility(AppUtils.isReleaseBuild() ? View.GONE : View.VISIBLE);
        }
        if (mBinding.devToolButton != null) {
            mBinding.devToolButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mToBeLeft = true;
                    startFragmentInActivity(DevToolFragment.class, ResizeActivity.class);
                }
            });
        }
    }

    public final void setupLoginButton() {
        if (mBinding.submitButton != null) {
            // The button starts disabled until updateSubmitState finds the required fields for the
            // visible mode.
            mBinding.submitButton.setEnabled(false);
            mBinding.submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 检查协议是否勾选
                    if (!mBinding.agreementLayout.checkBox.isChecked()) {
                        // The agreement checkbox is checked only at tap time, not in
                        // updateSubmitState. Submit can therefore be enabled while the box is
                        // unchecked, and this toast stops the request.
                        showToast("请先阅读并同意用户协议和隐私政策");
                        return;
                    }
                    
                    // 提交登录
                    submitLogin();
                }
            });
        }
    }

    public final void updateSubmitState() {
        // The mode comes from which layout is visible, not from the tabs, and with no password
        // layout SMS mode is assumed. Example: password layout visible, username "a" and password
        // empty gives a disabled button.
        boolean isPasswordMode = mBinding.passwordLayout != null && mBinding.passwordLayout.getVisibility() == View.VISIBLE;
        if (mBinding.submitButton != null) {
            if (isPasswordMode) {
                mBinding.submitButton.setEnabled(!TextUtils.isEmpty(mUsername) && !TextUtils.isEmpty(mPassword));
            } else {
                mBinding.submitButton.setEnabled(!TextUtils.isEmpty(mMobile) && !TextUtils.isEmpty(mSmsCode));
            }
        }
    }

    /**
     * The three handlers are tried in order, and the first whose "From" extra matches shows its
     * notice, so at most one appears per intent. A null intent or any other value shows none.
     */
    public final void handleIntent(Intent intent) {
        if (!handleShotOffIntent(intent)) {
            if (!handleBannedIntent(intent)) {
                handleRejectedIntent(intent);
            }
        }
    }

    public final boolean handleShotOffIntent(Intent intent) {
        // Default text, used when the intent carries no usable message.
        String message = getString(R.string.dialog_text_m4);
        boolean hasShotOffMessage = false;
        if (intent != null) {
            String from = intent.getStringExtra("From");
            if ("YLApplication.ShotOff".equals(from)) {
                hasShotOffMessage = true;
                // A null or empty Msg extra falls back to the default string below.
                message = intent.getStringExtra("Msg");
            }
        }
        if (hasShotOffMessage) {
            String shown = TextUtils.isEmpty(message) ? getString(R.string.dialog_text_m4) : message;
            showConfirmDialog(shown, getString(R.string.dialog_text_m3), null, null);
        }
        return hasShotOffMessage;
    }

    public final boolean handleBannedIntent(Intent intent) {
        String failText = getString(R.string.dialog_text_m5);
        boolean hasBannedMessage = false;
        if (intent != null) {
            String from = intent.getStringExtra("From");
            if ("YLApplication.Banned".equals(from)) {
                hasBannedMessage = true;
                failText = intent.getStringExtra("Msg");
            }
        }
        if (hasBannedMessage) {
            String shown = TextUtils.isEmpty(failText) ? getString(R.string.dialog_text_m5) : failText;
            Bundle args = new Bundle();
            // The shown text is formatted into the dialog_text_i template before it is passed as
            // the FailText argument.
            args.putString("FailText", getString(R.string.dialog_text_i, shown));

            final BannedDialogFragment dialog = new BannedDialogFragment();
            dialog.setArguments(args);
            // Both buttons only dismiss the dialog; the dialog variable is final so the runnables
            // can capture it.
            dialog.setPositiveAction(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            dialog.setNegativeAction(new Runnable() {
                @Override
                public void run() {
                    dialog.dismiss();
                }
            });
            dialog.show(getSupportFragmentManager(), "WSDoctorApplyBannedDialog");
        }
        return hasBannedMessage;
    }

    public final boolean handleRejectedIntent(Intent intent) {
        String failText = getString(R.string.dialog_text_m6);
        boolean hasRejectedMessage = false;
        if (intent != null) {
            String from = intent.getStringExtra("From");
            if ("YLApplication.Reject".equals(from)) {
                hasRejectedMessage = true;
                failText = intent.getStringExtra("Msg");
            }
        }
        if (hasRejectedMessage) {
            String shown = TextUtils.isEmpty(failText) ? getString(R.string.dialog_text_m6) : failText;

            // Rejections are shown through PageNavigator's dialog rather than a fragment built
            // here.
            PageNavigator.showRejectedDialog(this, shown);
        }
        return hasRejectedMessage;
    }

    public final void requestSmsCode() {
        // Guards against double taps. The flag stays set from here until a response, failure or
        // no-network callback clears it.
        if (mIsRequestingUIOpend) {
            return;
        }
        mIsRequestingUIOpend = true;

        Map<String, String> params = new HashMap<>();
        params.put("mobile", mMobile);
        params.put("act", "login");


        request(AppCBSApi.class, "getSMSCode", params, new ResponseCallback<SMSCodeResult>() {
            @Override
            public void onResponse(ApiCall<SMSCodeResult> call, SMSCodeResult data) {
                AppUtils.log("LoginActivity", call.toString());
                closeSimpleLoadDialog();
                if (data != null) {
                    // Only a success result starts the 120-second countdown. An error result or a
                    // null body shows a message and resets the button through stopCountdown.
                    if (data.isSuccess()) {
                        // 发送验证码成功，开始倒计时
                        startCountdown();
                        // 聚焦验证码输入框
                        if (mBinding.smsCodeInput != null) {
                            mBinding.smsCodeInput.requestFocus();
                        }
                    } else {
                        showToast(data.getMsg());
                        // 停止倒计时
                        stopCountdown();
                    }
                } else {
                    showToast(getString(cn.fenvatec.common.R.string.error_network_error_tip));
                    // 停止倒计时
                    stopCountdown();
                }
                // Cleared on every response path so another request is allowed.
                mIsRequestingUIOpend = false;
            }

            @Override
            public void onFailure(ApiCall<SMSCodeResult> call, Throwable t) {
                AppUtils.log("LoginActivity", call.toString());
                closeSimpleLoadDialog();
                showToast(getString(cn.fenvatec.common.R.string.error_network_error_tip));
                // The failure and no-network paths also clear the flag, but they leave the
                // countdown state as it was.
                mIsRequestingUIOpend = false;
            }

            @Override
            public void onRequest(ApiCall<SMSCodeResult> call) {
                AppUtils.log("LoginActivity", call.toString());
                // onRequest and onWaiting both show the loading dialog, and the response, failure
                // and no-network callbacks each close it.
                showSimpleLoadDialog();
            }

            @Override
            public void onWaiting(ApiCall<SMSCodeResult> call) {
                AppUtils.log("LoginActivity", call.toString());
                showSimpleLoadDialog();
            }

            @Override
            public void onNoNetwork(ApiCall<SMSCodeResult> call) {
                closeSimpleLoadDialog();
                showToast(getString(R.string.dialog_text_m2));
                mIsRequestingUIOpend = false;
            }
        });
    }

    /**开始倒计时*/
    public final void startCountdown() {
        if (mBinding.sendCodeButton != null) {
            // Nothing starts without a send button, since both the flag and the timer are tied to
            // it.
            mIsCountingDown = true;
            mBinding.sendCodeButton.setEnabled(false);
            // 开始倒计时
            mCountDownCount = mCountDownSeconds;
            startCountdownTimer(mBinding.sendCodeButton);
        }
    }

    /**停止倒计时*/
    public final void stopCountdown() {
        // mIsCountingDown is cleared here only when a live timer exists; after the count reaches
        // zero, the countdown code has already cleared it.
        if (mCountdownTimer != null) {
            mIsCountingDown = false;
            mCountdownTimer.cancel();
            mCountdownTimer = null;
        }
        if (mBinding.sendCodeButton != null) {
            // The reset is posted, so it runs on the UI thread after any tick updates already
            // queued and the default label wins. Example: with the mobile field empty, the button
            // ends disabled.
            mBinding.sendCodeButton.post(new Runnable() {
                @Override
                public void run() {
                    mBinding.sendCodeButton.setText(R.string.get_code);
                    mBinding.sendCodeButton.setEnabled(mMobile.length() > 0);
                }
            });
        }
    }

    /**
     * Only one timer is kept. startCountdownTimer cancels any previous one, so two tasks never
     * lower the count together.
     */
    public Timer mCountdownTimer;
    public final void startCountdownTimer(TextView tv) {
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        mCountdownTimer = new Timer();
        // With zero delay and a 1000 ms period, the first tick runs at once, then one per second
        // on the Timer's own thread.
        mCountdownTimer.schedule(new CountdownTask(this, tv), 0, 1000);
    }

    public final void submitLogin() {
        // Uses the same visibility test as updateSubmitState, so the fields sent match those that
        // enabled the button.
        boolean isPasswordMode = mBinding.passwordLayout != null && mBinding.passwordLayout.getVisibility() == View.VISIBLE;
        
        Map<String, String> params = new HashMap<>();
        if (isPasswordMode) {
            params.put("username", mUsername);
            params.put("password", mPassword);
            // method "0" marks password login and "1" below marks SMS login; only the fields for
            // the chosen mode are sent.
            params.put("method", "0");
        } else {
            params.put("mobile", mMobile);
            params.put("code", mSmsCode);
            params.put("method", "1");
        }
        
        request(AppCBSApi.class, "login", params, new ResponseCallback<LoginResult>() {
            @Override
            public void onResponse(ApiCall<LoginResult> call, LoginResult data) {
                AppUtils.log("LoginActivity", call.toString());
                if (data != null) {
                    if (data.isSuccess()) {
                        // On success the auth info is stored before navigating to the main page,
                        // and the loading dialog is not closed on this path.
                        YLApplication.updateUserAuthInfo(data.getUserAuthInfo());
                        PageNavigator.openMainPage(LoginActivity.this);
                    } else {
                        closeSimpleLoadDialog();
                        showToast(data.getMsg());
                    }
                } else {
                    closeSimpleLoadDialog();
                    showToast(getString(cn.fenvatec.common.R.string.error_network_error_tip));
                }
            }

            @Override
            public void onFailure(ApiCall<LoginResult> call, Throwable t) {
                AppUtils.log("LoginActivity", call.toString());
                closeSimpleLoadDialog();
                showToast(getString(cn.fenvatec.common.R.string.error_network_error_tip));
            }

            @Override
            public void onRequest(ApiCall<LoginResult> call) {
                AppUtils.log("LoginActivity", call.toString());
                showSimpleLoadDialog();
            }

            @Override
            public void onWaiting(ApiCall<LoginResult> call) {
                AppUtils.log("LoginActivity", call.toString());
                showSimpleLoadDialog();
            }

            @Override
            public void onNoNetwork(ApiCall<LoginResult> call) {
                showToast(getString(R.string.dialog_text_m2));
            }
        });
    }

    public final void setupAgreementText() {
        // The agreement string is wrapped in a span so that part of it opens the user agreement in
        // SimpleWebFragment.
        String agreementText = getResources().getString(cn.fenvatec.common.R.string.app_login_agrement);
        SpannableStringBuilder spanStr = new SpannableStringBuilder(agreementText);
        ClickableSpan clickableSpanUserAgreement = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 打开用户协议页面
                SimpleWebFragment.open(LoginActivity.this, AgreementUrls.USER_AGREEMENT_URL);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // Overrides the default draw state without calling super, so the link text gets
                // this color and no underline.
                ds.setColor(Color.parseColor("#0071D1"));
            }
        };
        // The link covers characters 7 up to but not including 20, so it depends on the resource
        // text; a string shorter than 20 characters makes setSpan throw.
        spanStr.setSpan(clickableSpanUserAgreement, 7, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan to receive taps.
        mBinding.agreementLayout.titleText.setMovementMethod(LinkMovementMethod.getInstance());
        mBinding.agreementLayout.titleText.setText(spanStr);
    }
}
