/*
 * Drives the second registration step: it takes a phone and invite code from the arguments, asks
 * the server to send an SMS code, checks each four-character code the user types, and submits
 * code, phone, password and invite code. Text watchers keep the code, password and codeValid
 * fields current and call refreshCommitButton, which enables commit only when all three are ready.
 * A successful SMS request starts a timer; its task and posted runnables share countdown, counting
 * and timer with this fragment, show the seconds left, then restore get_code. After a successful
 * registration it stores the returned auth info and opens SetDoctorInfoFragment.
 */
package cn.fenvatec.app.main;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.YLApplication;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.CheckInviteCodeResult;
import cn.fenvatec.app.result.RegisterResult;
import cn.fenvatec.app.result.SMSCodeResult;
import cn.fenvatec.common.ResizeActivity;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.NUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import unnamed.ApiCall;
import unnamed.AppUtils;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.ResponseCallback;

/**
 * 注册提交页：短信验证码与密码
 */
public class RegisterCommitFragment extends HostFragment<BaseFragmentPresenter> {
    /**
     * RegisterCountdownTask lowers countdown once per 1000 ms run, so 120 means about two minutes
     * before get_code is enabled again.
     */
    public final int countdownTotal = 2 * 60;
    /**
     * Seconds left. beginCountdown sets it, and the task lowers it on the timer thread; it ends at
     * -1 after the final run.
     */
    public int countdown = countdownTotal;
    /**
     * Non-null only while a countdown timer exists. stopCountdown, onDestroyView and the task at
     * zero each cancel it and set it to null.
     */
    public Timer timer;
    /**
     * Becomes true when a code is sent successfully. While it is true, sendCodeIfIdle sends
     * nothing and setupCodeInput leaves get_code disabled.
     */
    public boolean counting = false;
    /**
     * Stops requestSmsCode from starting a second request while one is pending; each terminal
     * callback clears it.
     */
    public boolean sending = false;

    /**
     * Trimmed text of code_input. A verification reply for a code that no longer matches this
     * field is ignored.
     */
    public String code = "";
    public String phone = "";
    public String password = "";
    public String inviteCode = "";
    /**
     * Result of the last server check for the current code. Any edit that leaves the code at other
     * than four characters resets it to false.
     */
    public boolean codeValid = false;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_register_commit, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        TextView tv_title = findView(R.id.wp_title);
        if (tv_title != null) tv_title.setText(R.string.wptitle_register);

        // These run before the arguments are read, so setupCodeInput's enable check on get_code
        // sees the phone kept from an earlier view; on first creation that phone is the empty
        // initial value.
        setupCodeInput();
        setupPasswordInput();
        setupCommitButton();

        // Unless a countdown is still running, clears any leftover timer and send state. The
        // button update that stopCountdown posts runs after this method returns, so it sees the
        // phone read below and enables get_code only if that phone is non-empty.
        if (!counting) stopCountdown();
        // Cleared so that a send flag left over from a destroyed view cannot block the automatic
        // request below.
        sending = false;

        Bundle args = getArguments();
        if (args != null) {
            phone = args.getString("phone", "");
            inviteCode = args.getString("invite_code", "");
        }

        // Sends a code automatically when a phone was passed in. sendCodeIfIdle skips the send if
        // a countdown carried over from an earlier view is still running.
        if (!TextUtils.isEmpty(phone)) {
            sendCodeIfIdle();
        }
    }

    /**
     * Posts mobile, code and act to checkSMSCode, but only when code is non-empty. onRequest and
     * onWaiting clear codeValid, so commit stays disabled during the check. A successful reply
     * marks code_result as selected; a failed one toasts the server message.
     */
    public final void verifySmsCode() {
        if (!TextUtils.isEmpty(code)) {
            Map<String, String> maps = new HashMap<>();
            maps.put("mobile", phone);
            maps.put("code", code);
            maps.put("act", "doctor_apply");
            // Captured so the reply can be matched to the code it checked. If the user types 1234
            // and then edits it to 1235 before the reply arrives, the 1234 result is dropped at
            // the check below.
            final String checkedCode = code;
            request(AppCBSApi.class, "checkSMSCode", maps, new ResponseCallback<CheckInviteCodeResult>() {
                @Override
                public void onResponse(ApiCall<CheckInviteCodeResult> call, CheckInviteCodeResult response) {
                    if (!checkedCode.equals(code)) return;
                    // A null response counts as an invalid code, but unlike a failed one it shows
                    // no toast.
                    codeValid = (response != null && response.isSuccess());
                    ImageView code_result = findView(R.id.code_result);
                    if (code_result != null) {
                        code_result.setSelected(codeValid);
                        code_result.setVisibility(View.VISIBLE);
                    }
                    if (response != null && !response.isSuccess()) {
                        showToast(response.getMsg());
                    }
                    refreshCommitButton();
                }

                @Override
                public void onFailure(ApiCall<CheckInviteCodeResult> call, Throwable t) {
                    codeValid = false;
                    refreshCommitButton();
                }

                @Override
                public void onNoNetwork(ApiCall<CheckInviteCodeResult> call) {
                    // Only shows a toast; codeValid and the commit button are left as they are.
                    showToast(getResString(R.string.dialog_text_m2));
                }

                @Override
                public void onRequest(ApiCall<CheckInviteCodeResult> call) {
                    codeValid = false;
                    refreshCommitButton();
                }

                @Override
                public void onWaiting(ApiCall<CheckInviteCodeResult> call) {
                    codeValid = false;
                    refreshCommitButton();
                }
            });
        }
    }

    /**
     * Sends the current fields with no local validation. It relies on commit being enabled only
     * after refreshCommitButton's checks. On success the next screen opens with its toolbar
     * navigation icon hidden.
     */
    public final void submitRegister() {
        Map<String, String> maps = new HashMap<>();
        maps.put("code", code); // 验证码
        maps.put("mobile", phone); // 手机号
        maps.put("passwd", password); // 密码
        maps.put("invite_code", inviteCode);
        request(AppCBSApi.class, "registerStep2", maps, new ResponseCallback<RegisterResult>() {
            @Override
            public void onRequest(ApiCall<RegisterResult> call) {
                AppUtils.log("RegisterCommitFragment", call.toString());
                // The loading dialog opened here and in onWaiting is closed in onResponse and
                // onFailure.
                showSimpleLoadDialog();
            }

            @Override
            public void onResponse(ApiCall<RegisterResult> call, RegisterResult response) {
                AppUtils.log("RegisterCommitFragment", call.toString());
                closeSimpleLoadDialog();
                if (response != null) {
                    if (response.isSuccess()) {
                        YLApplication.updateUserAuthInfo(response.getUserAuthInfo());
                        Bundle args = new Bundle();
                        args.putBoolean("HideToolbarNavigationIcon", true);
                        BaseApplication.getInstance().startFragmentInActivity(SetDoctorInfoFragment.class, ResizeActivity.class, args);
                    } else {
                        showToast(response.getMsg());
                    }
                } else {
                    // A null response is reported the same way as a network failure.
                    showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                }
            }

            @Override
            public void onWaiting(ApiCall<RegisterResult> call) {
                AppUtils.log("RegisterCommitFragment", call.toString());
                showSimpleLoadDialog();
            }

            @Override
            public void onNoNetwork(ApiCall<RegisterResult> call) {
                showToast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onFailure(ApiCall<RegisterResult> call, Throwable t) {
                AppUtils.log("RegisterCommitFragment", call.toString());
                closeSimpleLoadDialog();
                showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
            }
        });
    }

    /**
     * Asks getSMSCode to send a code to phone. On success it starts the countdown and focuses the
     * code input. A rejection or null reply toasts a message and calls stopCountdown, which posts
     * the button reset. onResponse, onNoNetwork and onFailure each clear sending.
     */
    public final void requestSmsCode() {
        if (sending) return;
        sending = true;
        Map<String, String> maps = new HashMap<>();
        maps.put("mobile", phone);
        maps.put("act", "doctor_apply");
        request(AppCBSApi.class, "getSMSCode", maps, new ResponseCallback<SMSCodeResult>() {
            @Override
            public void onRequest(ApiCall<SMSCodeResult> call) {
                AppUtils.log("RegisterCommitFragment", call.toString());
                showSimpleLoadDialog();
            }

            @Override
            public void onResponse(ApiCall<SMSCodeResult> call, SMSCodeResult response) {
                AppUtils.log("RegisterCommitFragment", call.toString());
                closeSimpleLoadDialog();
                if (response != null) {
                    if (response.isSuccess()) {
                        beginCountdown();
                        EditText code_input = findView(R.id.code_input);
                        if (code_input != null) code_input.requestFocus();
                    } else {
                        showToast(response.getMsg());
                        stopCountdown();
                    }
                } else {
                    showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                    stopCountdown();
                }
                sending = false;
            }

            @Override
            public void onWaiting(ApiCall<SMSCodeResult> call) {
                AppUtils.log("RegisterCommitFragment", call.toString());
                showSimpleLoadDialog();
            }

            @Override
            public void onNoNetwork(ApiCall<SMSCodeResult> call) {
                closeSimpleLoadDialog();
                showToast(getResString(R.string.dialog_text_m2));
                sending = false;
            }

            @Override
            public void onFailure(ApiCall<SMSCodeResult> call, Throwable t) {
                AppUtils.log("RegisterCommitFragment", call.toString());
                closeSimpleLoadDialog();
                showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                sending = false;
            }
        });
    }

    public final void setupCodeInput() {
        final EditText code_input = findView(R.id.code_input);
        ImageView code_result = findView(R.id.code_result);
        if (code_input != null && code_result != null) {
            // Limits the input to four characters, the same length that triggers verification
            // below.
            NUtils.setMaxLength(code_input, 4);
            code_input.requestFocus();
            code_input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // Runs on every edit. Exactly four characters start a server check; any other
                    // length clears codeValid right away, so commit is disabled before the reply
                    // comes.
                    code = s.toString().trim();
                    if (code.length() == 4) {
                        verifySmsCode();
                    } else {
                        codeValid = false;
                    }
                    refreshCommitButton();
                }
            });
            // Hidden until a verification reply shows the result.
            code_result.setVisibility(View.GONE);
        }

        final TextView get_code = findView(R.id.get_code);
        if (get_code != null) {
            get_code.setEnabled(!counting && phone.length() > 0);
            // The view was recreated during a countdown. The timer restarts against the new
            // TextView and continues from the current countdown value, because beginCountdown is
            // not called.
            if (counting) {
                startCountdown(get_code);
            }
            get_code.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendCodeIfIdle();
                }
            });
        }
    }

    public final void setupPasswordInput() {
        final EditText password_input = findView(R.id.password_input);
        final ImageView password_hint = findView(R.id.password_hint);
        if (password_input != null && password_hint != null) {
            password_input.setHint(R.string.register_commit_pwd_hint);
            // Starts in visible-text mode with password_hint selected, and allows at most 14
            // characters.
            password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            password_hint.setSelected(true);
            NUtils.setMaxLength(password_input, 14);
            password_input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void afterTextChanged(Editable s) {
                    // The stored password is trimmed, so leading and trailing spaces are not sent.
                    password = s.toString().trim();
                    refreshCommitButton();
                }
            });
            password_hint.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Switches between hidden and visible modes. The selected state of
                    // password_hint follows the visible mode.
                    if (password_input.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                        password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                        password_hint.setSelected(true);
                    } else {
                        password_input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                        password_hint.setSelected(false);
                    }
                    // Puts the cursor after the last character once the input type has changed.
                    password_input.setSelection(password_input.getText().length());
                }
            });
            // Brings password_hint in line with the actual input type. After the setup above, that
            // type is visible, so the hint is selected.
            if (password_input.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                password_hint.setSelected(false);
            } else {
                password_hint.setSelected(true);
            }
        }
    }

    public final void setupCommitButton() {
        TextView commit = findView(R.id.commit);
        if (commit != null) {
            // Stays disabled until refreshCommitButton finds a code, a password and a successful
            // verification.
            commit.setEnabled(false);
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitRegister();
                    trackEvent("110003");
                }
            });
        }
    }

    /**
     * Called after every code or password edit and from the verification callbacks. It keeps
     * commit disabled while either field is empty or codeValid is false.
     */
    public final void refreshCommitButton() {
        TextView commit = findView(R.id.commit);
        if (commit != null) {
            boolean enable = !TextUtils.isEmpty(code) &&
                    !TextUtils.isEmpty(password) &&
                    codeValid;
            commit.setEnabled(enable);
        }
    }

    /**
     * Cancelling here stops the task from posting label updates to the TextView of a view that is
     * being destroyed.
     */
    @Override
    public void onDestroyView() {
        // The countdown state is kept; setupCodeInput restarts the timer when the view returns.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    /**
     * Cancels any earlier timer, so only one task changes countdown at a time. The first run
     * happens at once and then every 1000 ms. For example, countdown 120 shows 119 after the first
     * tick.
     */
    public final void startCountdown(TextView view) {
        if (timer != null) timer.cancel();
        timer = new Timer();
        timer.schedule(new RegisterCountdownTask(this, view), 0, 1000);
    }

    /**
     * Sends only when no countdown is running and get_code exists; requestSmsCode's sending flag
     * also blocks duplicate requests.
     */
    public final void sendCodeIfIdle() {
        TextView get_code = findView(R.id.get_code);
        if (!counting && get_code != null) {
            requestSmsCode();
        }
    }

    /**
     * Resets countdown to 120 for each successful send. If get_code is missing, counting stays
     * false and no timer starts.
     */
    public final void beginCountdown() {
        TextView get_code = findView(R.id.get_code);
        if (get_code != null) {
            counting = true;
            get_code.setEnabled(false);
            countdown = countdownTotal;
            startCountdown(get_code);
        }
    }

    /**
     * counting is cleared only when a timer exists. The label and enable update is posted to
     * get_code's queue, so it runs after the current method returns.
     */
    public final void stopCountdown() {
        if (timer != null) {
            counting = false;
            timer.cancel();
            timer = null;
        }
        final TextView get_code = findView(R.id.get_code);
        if (get_code != null) {
            get_code.post(new Runnable() {
                @Override
                public void run() {
                    get_code.setText(R.string.get_code);
                    get_code.setEnabled(phone.length() > 0);
                }
            });
        }
    }

}
