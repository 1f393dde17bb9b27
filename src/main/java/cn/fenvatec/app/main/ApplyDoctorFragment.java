/*
 * Drives a form for applying for a doctor identity, which has six inputs: name, hospital,
 * department, title, mobile and SMS code. Text watchers copy each input into a String field and
 * re-evaluate the commit button, which is enabled only when all six are non-empty and the remote
 * check of the 4-character code has succeeded. The get-code button calls getSMSCode and, on
 * success, starts a 120-second countdown driven by a Timer. The countdown state lives in fields,
 * so it survives the view being destroyed and rebuilt. Submitting sends applyDoctor, and on
 * success it fetches the user status to choose between MainActivity and RegisterResultFragment.
 */
package cn.fenvatec.app.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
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
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.ApplyDoctorResult;
import cn.fenvatec.app.result.CheckInviteCodeResult;
import cn.fenvatec.app.result.SMSCodeResult;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.NUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.ApiCall;
import unnamed.AppUtils;
import unnamed.AgreementUrls;
import unnamed.HostFragment;
import unnamed.ResponseCallback;
import unnamed.BaseFragmentPresenter;

public class ApplyDoctorFragment extends HostFragment<BaseFragmentPresenter> {

    /**
     * Starting value of the countdown. Ticks fire every 1000 ms, starting at once, and show 120,
     * 119, … 1. The 121st tick restores the button, about 120 seconds after the start.
     */
    public final int initialSeconds = 120; // 2分钟
    /**
     * The countdown value, read and written on the UI thread.
     */
    public int remainingSeconds = initialSeconds;
    /**
     * Null whenever no countdown is ticking. Every path that stops it cancels the timer first, so
     * at most one timer updates the button.
     */
    public Timer countdownTimer;
    /**
     * Kept outside the view so a rebuilt view knows a countdown is in progress. It is set only by
     * startCountdown and cleared when the countdown expires or the button is reset.
     */
    public boolean countingDown = false;
    /**
     * Blocks a second getSMSCode while one is pending. Every callback that ends the request clears
     * it, and so does onContentViewCreated.
     */
    public boolean smsRequesting = false;


    /**
     * Trimmed copies of the inputs. They start empty, not null, so the isEmpty and length() checks
     * work before anything is typed.
     */
    public String doctorName = "", hospital = "", dept = "", medicalTitle = "", mobile = "", code = "";
    /**
     * True only after checkSMSCode succeeded for the code currently entered. Any edit that leaves
     * fewer than 4 characters clears it.
     */
    public boolean codeVerified = false;


    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apply_doctor_id, container, false);
    }

    @Override
    public void onContentViewCreated(View v, Bundle savedInstanceState) {
        super.onContentViewCreated(v, savedInstanceState);

        showToolbar();

        // title
        TextView wp_title = findView(R.id.wp_title);
        if (wp_title != null) {
            wp_title.setText(R.string.wptitle_apply_doctor_id);
        }

        // The name input takes focus here. The phone input also reschedules a running countdown
        // onto the new get-code view.
        bindNameInput();
        bindHospitalInput();
        bindRoomInput();
        bindTitleInput();
        bindPhoneInput();
        bindCodeInput();
        bindAuthorizeLink();
        bindCommitButton();

        // When no countdown is running, this restores the button label and enables it only if a
        // mobile number is already held. A running countdown keeps its disabled state and timer.
        if (!countingDown) {
            resetGetCodeButton();
        }
        // Clears any pending flag left from an earlier view, so the new view can request a code
        // again.
        smsRequesting = false;
    }

    /**
     * Enables commit only when every field is non-empty and the code is verified. It is called
     * after every field change and every verification outcome.
     */
    public final void updateCommitButtonState() {
        TextView commit = findView(R.id.commit);
        if (commit != null) {
            boolean enabled = !TextUtils.isEmpty(doctorName)
                    && !TextUtils.isEmpty(hospital)
                    && !TextUtils.isEmpty(dept)
                    && !TextUtils.isEmpty(medicalTitle)
                    && !TextUtils.isEmpty(mobile)
                    && !TextUtils.isEmpty(code)
                    && codeVerified;
            commit.setEnabled(enabled);
        }
    }

    public final void verifySmsCode() {
        // Snapshot of the code being checked, compared against the current code when the answer
        // arrives.
        final String vCode = code;
        if (!TextUtils.isEmpty(vCode)) {
            final Map<String, String> params = new HashMap<>();
            params.put("mobile", mobile);
            params.put("code", vCode);
            params.put("act", "doctor_apply");
            request(AppCBSApi.class, "checkSMSCode", params, new ResponseCallback<CheckInviteCodeResult>() {
                @Override
                public void onRequest(ApiCall<CheckInviteCodeResult> call) {
                    // Commit stays disabled while the check is pending, so an earlier verified
                    // state cannot carry over to a new code.
                    codeVerified = false;
                    updateCommitButtonState();
                }
                @Override
                public void onResponse(ApiCall<CheckInviteCodeResult> call, CheckInviteCodeResult result) {
                    // Drops stale answers. For example, the user types 1234, then changes it to
                    // 1235 before the reply; the reply for 1234 is ignored and does not mark 1235
                    // as verified.
                    if (!vCode.equals(code)) return;
                    codeVerified = result != null && result.isSuccess();
                    ImageView cr = findView(R.id.code_result);
                    if (cr != null) {
                        // The selected state of the indicator shows success, unselected shows
                        // failure; either way it becomes visible.
                        cr.setSelected(codeVerified);
                        cr.setVisibility(View.VISIBLE);
                    }
                    // A null result counts as not verified and shows no message. A failed result
                    // shows the server message.
                    if (result != null && !result.isSuccess()) {
                        showToast(result.getMsg());
                    }
                    updateCommitButtonState();
                }
                @Override
                public void onFailure(ApiCall<CheckInviteCodeResult> call, Throwable t) {
                    codeVerified = false; updateCommitButtonState();
                }
                @Override
                public void onNoNetwork(ApiCall<CheckInviteCodeResult> call) {
                    // Only shows the no-network message and leaves codeVerified unchanged.
                    showToast(getResString(R.string.dialog_text_m2));
                }
                @Override
                public void onWaiting(ApiCall<CheckInviteCodeResult> call) {
                    codeVerified = false; updateCommitButtonState();
                }
            });
        }
    }

    /**
     * Returns true when any field holds text, after showing a confirm dialog in which one action
     * finishes the screen and the other does nothing. With every field empty it returns false and
     * shows no dialog.
     */
    public final boolean confirmLeaveIfEdited() {

        boolean hasContent = !TextUtils.isEmpty(doctorName)
                || !TextUtils.isEmpty(hospital)
                || !TextUtils.isEmpty(dept)
                || !TextUtils.isEmpty(medicalTitle)
                || !TextUtils.isEmpty(mobile)
                || !TextUtils.isEmpty(code);

        if (hasContent) {
            showConfirmDialog(
                    getResString(R.string.dialog_text_y1),
                    getResString(R.string.dialog_text_y3),
                    getResString(R.string.dialog_text_y2),
                    new Runnable() { @Override public void run() { } },
                    new Runnable() { @Override public void run() { finish(); } },
                    new DialogInterface.OnDismissListener() { @Override public void onDismiss(DialogInterface dialog) { } });
        }
        return hasContent;
    }

    public final void submitApplication() {
        // Network is checked before building the request, which is why onNoNetwork below does
        // nothing.
        if (!hasConnectedNetwork()) {
            showToast(getResString(R.string.dialog_text_m2));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("name", doctorName);
        params.put("hospital", hospital);
        params.put("dept", dept);
        params.put("medical_title", medicalTitle);
        params.put("mobile", mobile);
        params.put("code", code);
        request(AppCBSApi.class, "applyDoctor", params, new ResponseCallback<ApplyDoctorResult>() {
            @Override public void onRequest(ApiCall<ApplyDoctorResult> call) {
                AppUtils.log("ApplyDoctorFragment", call.toString());
                showSimpleLoadDialog();
            }
            @Override public void onWaiting(ApiCall<ApplyDoctorResult> call) {
                AppUtils.log("ApplyDoctorFragment", call.toString());
                showSimpleLoadDialog();
            }
            // On success the loading dialog is left open, because fetchUserStatus shows its own
            // loading dialog and closes it when it finishes. Every other outcome closes it here.
            @Override public void onResponse(ApiCall<ApplyDoctorResult> call, ApplyDoctorResult r) {
                AppUtils.log("ApplyDoctorFragment", call.toString());
                if (r != null) {
                    if (r.isSuccess()) {
                        // With no activity the fragment is detached. Auth info is then not updated
                        // and no status fetch or navigation happens.
                        if (getActivity() != null) {
                            YLApplication.updateUserAuthInfo(r.getUserAuthInfo());
                            fetchUserStatus();
                        }
                        else { closeSimpleLoadDialog(); }
                    }
                    else { closeSimpleLoadDialog(); showToast(r.getMsg()); }
                } else { closeSimpleLoadDialog(); showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip)); }
            }
            @Override public void onFailure(ApiCall<ApplyDoctorResult> call, Throwable t) {
                AppUtils.log("ApplyDoctorFragment", call.toString());
                closeSimpleLoadDialog(); showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
            }
            @Override public void onNoNetwork(ApiCall<ApplyDoctorResult> call) {}
        });
    }

    @Override
    public boolean onBackPressed() {
        // Returning true consumes the back press while the confirm dialog is shown. Returning
        // false lets the host handle back when the form is empty.
        return confirmLeaveIfEdited();
    }

    @Override
    public void onDestroyView() {
        // Stops ticking while no view exists; bindPhoneInput schedules again while countingDown is set.
        if (countdownTimer != null) { countdownTimer.cancel(); countdownTimer = null; }
        super.onDestroyView();
    }

    /**
     * Does nothing, and leaves countingDown false, when the get-code view is not found.
     */
    public final void startCountdown() {
        TextView tv = findView(R.id.get_code);
        if (tv != null) {
            countingDown = true;
            tv.setEnabled(false);
            remainingSeconds = initialSeconds;
            scheduleCountdown(tv);
        }
    }

    public final void scheduleCountdown(final TextView tv) {
        // Cancelling an earlier timer first matters: two live timers would each decrement
        // remainingSeconds, so the countdown would run twice as fast.
        if (countdownTimer != null) { countdownTimer.cancel(); countdownTimer = null; }
        countdownTimer = new Timer();
        // No initial delay, so the button shows 120 as soon as the countdown starts.
        countdownTimer.schedule(new CountdownTask(tv), 0, 1000);
    }

    public final void resetGetCodeButton() {
        // countingDown is cleared only when a timer exists. With no timer the flag is left as it
        // is.
        if (countdownTimer != null) {
            countingDown = false;
            countdownTimer.cancel();
            countdownTimer = null;
        }
        final TextView tv = findView(R.id.get_code);
        if (tv != null) {
            // The update is posted to the view, so it runs on the UI thread whichever thread calls
            // this.
            tv.post(new Runnable() {
                @Override
                public void run() {
                    tv.setText(R.string.get_code);
                    tv.setEnabled(mobile.length() > 0);
                }
            });
        }
    }

    public final void requestSmsCode() {
        // A repeated tap while a request is pending returns here without sending anything.
        if (smsRequesting) return;
        smsRequesting = true;
        Map<String, String> params = new HashMap<>();
        params.put("mobile", mobile);
        params.put("act", "doctor_reg");
        request(AppCBSApi.class, "getSMSCode", params, new ResponseCallback<SMSCodeResult>() {
            @Override
            public void onRequest(ApiCall<SMSCodeResult> call) {
                AppUtils.log("RegisterCommitFragment", call.toString());
                showSimpleLoadDialog();
            }
            @Override
            public void onWaiting(ApiCall<SMSCodeResult> call) {
                AppUtils.log("RegisterCommitFragment", call.toString());
                showSimpleLoadDialog();
            }
            @Override
            public void onResponse(ApiCall<SMSCodeResult> call, SMSCodeResult result) {
                AppUtils.log("RegisterCommitFragment", call.toString());
                closeSimpleLoadDialog();
                if (result != null) {
                    if (result.isSuccess()) {
                        // The countdown starts only after the server accepts the request. The code
                        // input then takes focus so the user can type the code.
                        startCountdown();
                        EditText ci = findView(R.id.code_input);
                        if (ci != null) {
                            ci.requestFocus();
                        }
                    } else {
                        showToast(result.getMsg());
                        // The button was never disabled, because the countdown did not start.
                        // Resetting just refreshes the label and the enabled state.
                        resetGetCodeButton();
                    }
                } else {
                    showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                    resetGetCodeButton();
                }
                // Cleared after the success and error branches, so a later tap can request again.
                smsRequesting = false;
            }
            @Override
            public void onFailure(ApiCall<SMSCodeResult> call, Throwable t) {
                AppUtils.log("RegisterCommitFragment", call.toString());
                closeSimpleLoadDialog();
                showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                // The button is left as it was; no countdown was started, so it stays usable.
                smsRequesting = false;
            }
            @Override
            public void onNoNetwork(ApiCall<SMSCodeResult> call) {
                closeSimpleLoadDialog();
                showToast(getResString(R.string.dialog_text_m2));
                smsRequesting = false;
            }
        });
    }

    public final void fetchUserStatus() {
        // Every outcome closes the loading dialog and then navigates; only the target depends on
        // the result.
        SP.getInstance2().fetchUserStatus(this, new ResponseCallback<UserStatusResult>() {
            @Override
            public void onRequest(ApiCall<UserStatusResult> call) {
                showSimpleLoadDialog();
            }

            @Override
            public void onWaiting(ApiCall<UserStatusResult> call) {
                showSimpleLoadDialog();
            }

            @Override
            public void onResponse(ApiCall<UserStatusResult> call, UserStatusResult response) {
                closeSimpleLoadDialog();
                if (response != null && response.isSuccess()) {
                    int status = response.getUserStatus();
                    // Only a successful response with status 6 leads to MainActivity. Any other
                    // status, a failed or null response, a network error or no network leads to
                    // the result page.
                    navigateAfterStatusCheck(status == 6);
                }
                else {
                    navigateAfterStatusCheck(false);
                }
            }

            @Override
            public void onFailure(ApiCall<UserStatusResult> call, Throwable t) {
                closeSimpleLoadDialog();
                navigateAfterStatusCheck(false);
            }

            @Override
            public void onNoNetwork(ApiCall<UserStatusResult> call) {
                closeSimpleLoadDialog();
                navigateAfterStatusCheck(false);
            }
        });
    }

    public final void navigateAfterStatusCheck(boolean statusOk) {
        if (statusOk) {
            Bundle extras = new Bundle();
            // The "From" extra is passed to MainActivity with this fixed value.
            extras.putString("From", "ApplyDoctorFragment.Success");
            BaseApplication.getInstance().launchActivity(MainActivity.class, extras);
        }
        else {
            // Called before the result page opens; the authorize link calls it the same way before
            // opening its web page.
            HomeKeyTipActivity.markHomeKeyPressed();
            startFragment(RegisterResultFragment.class);
        }
    }

    /**
     * Runs on the Timer thread and posts each tick to the given view. The TextView is captured
     * when the task is scheduled, so a rebuilt view needs a new task.
     */
    private class CountdownTask extends TimerTask {
        private final TextView view;
        public CountdownTask(TextView v) { this.view = v; }
        @Override
        public void run() {
            // Each tick is handled wholly on the UI thread, so the counter and timer fields are
            // only touched there.
            view.post(new Runnable() {
                @Override
                public void run() {
                    // At 0 the countdown ends: the timer is cancelled and the button gets its
                    // label back. It is enabled only if a mobile number is held.
                    if (remainingSeconds == 0) {
                        countingDown = false;
                        if (countdownTimer != null) { countdownTimer.cancel(); countdownTimer = null; }
                        view.setText(R.string.get_code); view.setEnabled(mobile.length() > 0);
                    }
                    else {
                        // Shows the current value, then decrements. Starting at 120, the tick that
                        // shows 1 leaves 0, and the next tick ends the countdown.
                        view.setText(getResString(R.string.get_code_changed, remainingSeconds));
                        remainingSeconds--;
                    }
                }
            });
        }
    }

    public final void bindNameInput() {
        EditText nameInput = findView(R.id.name_input);
        if (nameInput != null) {
            // The name field takes focus when the form opens.
            nameInput.requestFocus();
            nameInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // Trimming drops whitespace at both ends; replaceAll then removes every inner
                    // space character. For example, " Li  Ming " becomes "LiMing". Tabs or other
                    // whitespace inside are kept.
                    doctorName = s.toString().trim().replaceAll(" ", "");
                    updateCommitButtonState();
                }
            });
        }
    }

    public final void bindHospitalInput() {
        EditText hospitalInput = findView(R.id.consulting_hospital_input);
        if (hospitalInput != null) {
            hospitalInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // Same normalisation as the name: trimmed, with all space characters removed.
                    hospital = s.toString().trim().replaceAll(" ", "");
                    updateCommitButtonState();
                }
            });
        }
    }

    public final void bindRoomInput() {
        EditText roomInput = findView(R.id.consulting_room_input);
        if (roomInput != null) {
            roomInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void afterTextChanged(Editable s) {
                    // Same normalisation; stored as the department sent in the dept parameter.
                    dept = s.toString().trim().replaceAll(" ", "");
                    updateCommitButtonState();
                }
            });
        }
    }

    public final void bindTitleInput() {
        final TextView titleView = findView(R.id.title_input);
        if (titleView != null) {
            // The title is filled by the selector dialog rather than typed, and setText from the
            // dialog triggers this watcher to update medicalTitle.
            titleView.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void afterTextChanged(Editable s) {
                    medicalTitle = s.toString().trim().replaceAll(" ", "");
                    updateCommitButtonState();
                }
            });
            titleView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showDoctorTitleSelector(titleView);
                }
            });
        }
    }

    public final void bindPhoneInput() {
        EditText phoneInput = findView(R.id.phone_input);
        final TextView getCode = findView(R.id.get_code);
        if (phoneInput != null && getCode != null) {
            // Input is capped at 11 characters. The number is only trimmed; inner spaces are kept
            // and sent as typed.
            NUtils.setMaxLength(phoneInput, 11);
            phoneInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void afterTextChanged(Editable s) {
                    mobile = s.toString().trim();
                    // While a countdown runs, editing the number does not re-enable the button.
                    getCode.setEnabled(!countingDown && mobile.length() > 0);
                    updateCommitButtonState();
                }
            });
            getCode.setEnabled(!countingDown && mobile.length() > 0);
            // After the view is rebuilt, the countdown resumes on the new button from the current
            // remainingSeconds, which scheduleCountdown does not reset.
            if (countingDown) {
                scheduleCountdown(getCode);
            }
            getCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!countingDown) {
                        requestSmsCode();
                    }
                }
            });
        }
    }

    public final void bindCodeInput() {
        final EditText codeInput = findView(R.id.code_input);
        final ImageView codeResult = findView(R.id.code_result);
        if (codeInput != null && codeResult != null) {
            // Input is capped at 4 characters, the only length at which verification runs.
            NUtils.setMaxLength(codeInput, 4);
            codeInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                @Override
                public void afterTextChanged(Editable s) {
                    code = s.toString().trim();
                    // Reaching exactly 4 characters starts the remote check. Otherwise the
                    // indicator is hidden when the code is empty and shown unselected when partly
                    // typed; for example, "12" shows the unselected indicator.
                    if (code.length() == 4) {
                        verifySmsCode();
                    } else {
                        codeVerified = false;
                        codeResult.setSelected(false);
                        codeResult.setVisibility(code.length() == 0 ? View.GONE : View.VISIBLE);
                    }
                    // Right after verifySmsCode starts, codeVerified is still false, so commit
                    // stays disabled until the answer arrives.
                    updateCommitButtonState();
                }
            });
            // Hidden until a code is entered.
            codeResult.setVisibility(View.GONE);
        }
    }

    public final void bindAuthorizeLink() {
        TextView goTo = findView(R.id.authorize_goto);
        if (goTo != null) {
            goTo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HomeKeyTipActivity.markHomeKeyPressed();
                    SimpleWebFragment.open(ApplyDoctorFragment.this, AgreementUrls.AUTHORIZE_URL);
                }
            });
        }
    }

    public final void bindCommitButton() {
        TextView commit = findView(R.id.commit);
        if (commit != null) {
            // Starts disabled; only updateCommitButtonState enables it.
            commit.setEnabled(false);
            commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    submitApplication();
                    // The event is tracked on every click, including when submitApplication
                    // returns early for lack of network.
                    trackEvent("110006");
                }
            });
        }
    }

    /**
     * Shows the title picker as a dialog fragment. The chosen title is written into the view,
     * whose watcher then updates medicalTitle and the commit button.
     */
    public final void showDoctorTitleSelector(final TextView titleView) {
        DoctorTitleSelector wp = new DoctorTitleSelector();
        wp.setOnDoctorTitleSelectListener(new DoctorTitleSelector.OnDoctorTitleSelectListener() {
            @Override
            public void onSelect(String title) {
                if (titleView != null) {
                    titleView.setText(title);
                }
            }
        });
        showDialogFragment(wp);
    }
}
