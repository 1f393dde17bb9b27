/*
 * Walks the account pages against the test backend: a forgotten password, a registration, a doctor
 * application and a refused application. SMS codes are read back from the backend's record. The
 * type and click helpers idle the main looper after each step, so posted UI work has run before
 * the next step. nextPage consumes the next activity start recorded by the application, builds
 * that activity and returns its fragment of the requested class. Calls to nextPage therefore
 * follow the pages in the order the app started them.
 */
package cn.fenvatec.app.main;

import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.UserStatusResult;
import cn.fenvatec.common.ResizeActivity;
import cn.yl.beijing.xijingid.R;
import com.google.gson.Gson;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.backend.BackendServer;
import unnamed.HostFragment;

/** Forgotten password, registration, doctor application, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTests {
    /**
     * Idles after setting the text, so work posted by text watchers, such as code checks, runs
     * before the caller continues.
     */
    private static void type(HostFragment<?> page, int id, String text) {
        ((EditText) page.findView(id)).setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void click(HostFragment<?> page, int id) {
        page.findView(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The last code the backend issued to this number; get_code must have been clicked first for
     * one to exist.
     */
    private static String code(String mobile) {
        return BackendServer.backend().lastSmsCode(mobile);
    }

    /** The next page the app opened (from any activity or the application), shown as Android would. */
    private static <F extends Fragment> F nextPage(Class<F> page) {
        // Consumes the start rather than peeking, so successive calls walk the started pages in
        // order. With nothing started, next is null and the next line throws NullPointerException.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        @SuppressWarnings("unchecked")
        Class<? extends Activity> host = (Class<? extends Activity>) classOf(next.getComponent().getClassName());
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(host, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Matches the exact class, so a subclass of the requested page is not returned.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getClass() == page) return page.cast(f);
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /**
     * Turns the checked exception into an AssertionError, so a missing class fails the test.
     */
    private static Class<?> classOf(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Peeks without consuming, so a later nextPage can still take the same start.
     */
    private static boolean pageOpened() {
        return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
    }

    /** Login → forgotten password → code and new password → the new password signs in. */
    @Test
    public void forgottenPasswordIsResetByCodeThenSignsIn() {
        // The login screen is built from the same launch intent the app starts with.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, AppTests.startApp()).setup().get();
        login.mBinding.forgetPasswordButton.performClick();
        ForgetPasswordFragment page = nextPage(ForgetPasswordFragment.class);
        // The forgotten-password page is hosted in HomeKeyTipActivity rather than ResizeActivity.
        assertTrue(page.getActivity() instanceof HomeKeyTipActivity);
        // A number with no account gets no code.
        type(page, R.id.phone_input, "13900000099");
        // The number has no account, so the backend refuses it and no countdown timer is ever
        // created.
        click(page, R.id.get_code);
        waitUntil(() -> "该手机号尚未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(page.countDownTimer);

        type(page, R.id.phone_input, AppTests.DOCTOR_MOBILE);
        click(page, R.id.get_code);
        // The countdown timer exists only once the code has been sent, and the button stays
        // disabled while it runs.
        waitUntil(() -> page.countDownTimer != null);
        assertFalse(page.findView(R.id.get_code).isEnabled());
        type(page, R.id.code_input, code(AppTests.DOCTOR_MOBILE));
        type(page, R.id.password_input, "newpass88");
        click(page, R.id.commit);
        // A successful reset finishes the page's activity and toasts the done message.
        waitUntil(() -> page.getActivity().isFinishing());
        assertEquals(page.getString(R.string.forget_password_done), ShadowToast.getTextOfLatestToast());

        login.mBinding.usernameInput.setText(AppTests.DOCTOR_MOBILE);
        ((EditText) login.findViewById(R.id.password_input)).setText("newpass88");
        login.mBinding.agreementLayout.checkBox.setChecked(true);
        login.mBinding.submitButton.performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        // The new password signs in and leads to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /** Registration: the code is sent as the page opens, checked, and with a password registers; the doctor's details come next. */
    @Test
    public void registrationChecksTheCodeThenAsksForTheDoctorsDetails() {
        Bundle args = new Bundle();
        args.putString("phone", "13900000009");
        args.putString("invite_code", "YL2001");
        // On opening, the page sends a code to the given phone and starts counting down, which the
        // two waits below observe.
        RegisterCommitFragment page = AppTests.openPage(RegisterCommitFragment.class, ResizeActivity.class, args);
        waitUntil(() -> page.counting);
        TextView getCode = page.findView(R.id.get_code);
        waitUntil(() -> getCode.getText().toString().endsWith("秒后重新获取"));

        type(page, R.id.code_input, code("13900000009"));
        // codeValid is set once the typed code has been checked, and only then, with a password
        // entered, is commit enabled.
        waitUntil(() -> page.codeValid);
        type(page, R.id.password_input, "reg123456");
        assertTrue(page.findView(R.id.commit).isEnabled());
        click(page, R.id.commit);
        waitUntil(AccountTest::pageOpened);
        // A successful registration leaves the user signed in and opens the doctor-details page.
        assertTrue(SP.getInstance2().isLogin());
        SetDoctorInfoFragment info = nextPage(SetDoctorInfoFragment.class);
        assertEquals(info.getString(R.string.wptitle_apply_doctor_id), ((TextView) info.findView(R.id.wp_title)).getText().toString());

        // The countdown's end (120 s on the timer): its task run by hand as the timer runs it.
        page.timer.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // With one second left, a single run of the task is the last tick, and it resets the
        // button.
        page.countdown = 1;
        // The task is run directly, on the test thread; the idle that follows lets its posted UI
        // changes apply.
        new RegisterCountdownTask(page, getCode).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page.counting);
        assertEquals(page.getString(R.string.get_code), getCode.getText().toString());
        assertTrue(getCode.isEnabled());
    }

    /** Fills in the rest of the application form, has the code sent and checked, and commits. */
    private static void apply(ApplyDoctorFragment page, String mobile) {
        // The name is typed with a space; doctorName is later checked as "刘医生", without it.
        type(page, R.id.name_input, "刘 医生");
        type(page, R.id.consulting_hospital_input, "西京医院");
        type(page, R.id.consulting_room_input, "神经内科");
        type(page, R.id.phone_input, mobile);
        click(page, R.id.get_code);
        waitUntil(() -> page.countingDown);
        type(page, R.id.code_input, code(mobile));
        waitUntil(() -> page.codeVerified);
        click(page, R.id.commit);
        waitUntil(AccountTest::pageOpened);
        // The countdown is cancelled so it stops ticking after the page has moved on.
        page.countdownTimer.cancel();
    }

    /** Doctor application: the title from its selector, the form and the code; a new applicant waits for review. */
    @Test
    public void doctorApplicationWaitsForReview() {
        ApplyDoctorFragment page = AppTests.openPage(ApplyDoctorFragment.class, ResizeActivity.class, null);
        page.findView(R.id.title_input).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DoctorTitleSelector selector = (DoctorTitleSelector) page.getChildFragmentManager()
                .findFragmentByTag("DoctorTitleSelector");
        RecyclerView titles = selector.getView().findViewById(R.id.push_list);
        // Measuring and laying out the list makes it create its rows; without this, getChildAt(1)
        // would be null.
        titles.measure(0, 0);
        titles.layout(0, 0, 1000, 2000);
        // Picks the second title, index 1 of the doctor_titles array.
        titles.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getResources().getStringArray(R.array.doctor_titles)[1], page.medicalTitle);

        apply(page, "13900000010");
        assertEquals("刘医生", page.doctorName);
        assertTrue(SP.getInstance2().isLogin());
        // The result page comes first and finishes itself; the page it started is the waiting
        // page.
        RegisterResultFragment result = nextPage(RegisterResultFragment.class);
        assertTrue(result.getActivity().isFinishing());
        AuthResultIngFragment waiting = nextPage(AuthResultIngFragment.class);
        assertTrue(AppTests.texts().contains(waiting.getString(R.string.auth_result_title)));
        // Back from the waiting page signs out to login.
        waiting.getActivity().onBackPressed();
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertFalse(SP.getInstance2().isLogin());
    }

    /** The doctor application's other outcome: a refused application shows its reason. */
    @Test
    public void aRefusalShowsItsReason() {
        ApplyDoctorFragment page = AppTests.openPage(ApplyDoctorFragment.class, ResizeActivity.class, null);
        // The status the app saved says the application was refused (authen_status 3).
        SP.getInstance2().saveUserStatusInfo(new Gson().fromJson(
                "{\"code\":200,\"data\":{\"userstatus\":1,\"authen_status\":3,\"authen_resaon\":\"执业证书信息不完整\"}}",
                UserStatusResult.class));
        // With false, the page routes by the status saved just above instead of asking the
        // backend.
        page.navigateAfterStatusCheck(false);
        // The result page is opened first and is consumed here only to reach the refusal page
        // after it.
        nextPage(RegisterResultFragment.class);
        AuthResultFailFragment refused = nextPage(AuthResultFailFragment.class);
        // The reason view shows the label text followed by the saved reason, with nothing in
        // between.
        assertEquals(refused.getString(R.string.auth_result_reason_label) + "执业证书信息不完整",
                ((TextView) refused.findView(R.id.reason)).getText().toString());
    }
}
