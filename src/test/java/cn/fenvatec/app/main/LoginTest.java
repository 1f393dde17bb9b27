/*
 * Drives LoginActivity under Robolectric through password and SMS sign-in against BackendServer,
 * checking toasts, started activities and the login flag kept by SP. Each test builds a fresh page
 * from AppTests.startApp() and fills its fields through type. It then clicks submit and polls with
 * waitUntil, because the server's answer arrives after the click returns. A refused account is
 * checked by its toast and by the intent that reopens LoginActivity with a "From" extra, which the
 * new page turns into a dialog. The countdown test runs CountdownTask by hand and reads the page's
 * own mIsCountingDown, mCountDownCount and mCountdownTimer fields.
 */
package cn.fenvatec.app.main;

import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.Locale;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.base.SP;
import cn.yl.beijing.xijingid.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import standin.backend.BackendServer;
import unnamed.BannedDialogFragment;

/** Password login and SMS login, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest extends AppTests {
    /**
     * Set by each test and by passwordLogin, so the refusal test's assertions always read the page
     * built by its latest passwordLogin call.
     */
    private LoginActivity login;

    /**
     * Idling the main looper after setText lets work posted by the text change run before the test
     * reads the UI, such as the submit button being enabled once both fields are filled.
     */
    private void type(android.widget.EditText field, String text) {
        field.setText(text);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void passwordLoginNeedsTheAgreementThenOpensMain() {
        login = Robolectric.buildActivity(LoginActivity.class, AppTests.startApp()).setup().get();
        type(login.mBinding.usernameInput, "13800000001");
        type(login.findViewById(cn.yl.beijing.xijingid.R.id.password_input), "xijing123");
        assertTrue(login.mBinding.submitButton.isEnabled());

        // The first click, with the agreement unticked, must only show the toast and start
        // nothing.
        login.mBinding.submitButton.performClick();
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.mBinding.agreementLayout.checkBox.setChecked(true);
        login.mBinding.submitButton.performClick();
        // The wait uses peek rather than get so that it does not consume the intent that the next
        // line reads.
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SP.getInstance2().isLogin());

        // MainActivity is built from the intent the login started, so it gets the same extras the
        // app would pass.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil(() -> main.binding.tabLayout.getTabCount() == 3);
    }

    /** Signs in by password with the agreement ticked; returns the login page. */
    private LoginActivity passwordLogin(String username, String password) {
        login = Robolectric.buildActivity(LoginActivity.class, AppTests.startApp()).setup().get();
        type(login.mBinding.usernameInput, username);
        type(login.findViewById(R.id.password_input), password);
        login.mBinding.agreementLayout.checkBox.setChecked(true);
        login.mBinding.submitButton.performClick();
        return login;
    }

    /** The server's refusal: the message as a toast, and for a banned or rejected account its dialog on a new login page. */
    @Test
    public void refusedLoginsShowTheServersMessage() {
        // A wrong password gives the server's message as a toast and leaves the user signed out
        // with no page started.
        passwordLogin(AppTests.DOCTOR_MOBILE, "wrong-password");
        waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(SP.getInstance2().isLogin());

        // The server refuses this account as banned, so the login page starts a new LoginActivity
        // instead of MainActivity.
        passwordLogin("13800000002", AppTests.DOCTOR_PASSWORD);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals("账号已被封禁", ShadowToast.getTextOfLatestToast());
        Intent banned = shadowOf(login).getNextStartedActivity();
        assertEquals("YLApplication.Banned", banned.getStringExtra("From"));
        // Only the page built from that intent shows the dialog: its message is a fixed prefix
        // followed by the server's reason.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class, banned).setup().get();
        BannedDialogFragment dialog = (BannedDialogFragment) again.getSupportFragmentManager()
                .findFragmentByTag("WSDoctorApplyBannedDialog");
        assertEquals("您的账号已被停用：账号已被封禁",
                ((android.widget.TextView) dialog.getView().findViewById(R.id.message)).getText().toString());

        passwordLogin("13800000003", AppTests.DOCTOR_PASSWORD);
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent rejected = shadowOf(login).getNextStartedActivity();
        assertEquals("YLApplication.Reject", rejected.getStringExtra("From"));
        // No reference is kept here; the rejection dialog is found by its text once the looper has
        // idled.
        Robolectric.buildActivity(LoginActivity.class, rejected).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppTests.texts().contains("医生认证未通过：执业证书信息不完整"));
        assertFalse(SP.getInstance2().isLogin());
    }

    /** SMS login: the code goes to the phone, the button counts down, a wrong code is refused, the sent one signs in. */
    @Test
    public void smsLoginCountsDownThenSignsInWithTheSentCode() {
        login = Robolectric.buildActivity(LoginActivity.class, AppTests.startApp()).setup().get();
        login.mBinding.smsTab.performClick();
        type(login.mBinding.mobileInput, AppTests.DOCTOR_MOBILE);
        login.mBinding.sendCodeButton.performClick();
        // The label ending in the countdown suffix shows the code was sent and the timer has
        // started.
        waitUntil(() -> login.mBinding.sendCodeButton.getText().toString().endsWith("秒后重新获取"));
        assertFalse(login.mBinding.sendCodeButton.isEnabled());
        // The backend keeps the last code it sent to each number, so the test can type the right
        // one.
        String code = BackendServer.backend().lastSmsCode(AppTests.DOCTOR_MOBILE);

        login.mBinding.agreementLayout.checkBox.setChecked(true);
        // A wrong code is the sent one plus 1, wrapped to four digits: "0412" becomes "0413", and
        // "9999" becomes (9999 + 1) % 10000 = 0, giving "0000". Locale.ROOT keeps the digits
        // ASCII.
        type(login.mBinding.smsCodeInput, String.format(Locale.ROOT, "%04d", (Integer.parseInt(code) + 1) % 10000));
        login.mBinding.submitButton.performClick();
        waitUntil(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login.mBinding.smsCodeInput, code);
        login.mBinding.submitButton.performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Stops the countdown that the send click started, which this test would otherwise leave
        // running.
        login.stopCountdown();
    }

    /**
     * The countdown's end, which the timer reaches after 120 s: its task is run by hand as the
     * timer thread runs it, with the count where the timer leaves it.
     */
    @Test
    public void countdownEndGivesTheSendButtonBack() {
        login = Robolectric.buildActivity(LoginActivity.class, AppTests.startApp()).setup().get();
        login.mBinding.smsTab.performClick();
        type(login.mBinding.mobileInput, AppTests.DOCTOR_MOBILE);
        login.mBinding.sendCodeButton.performClick();
        waitUntil(() -> login.mIsCountingDown);
        // Cancelling the real timer means only the hand-run task changes the count; the idle that
        // follows flushes any tick the timer had already posted.
        login.mCountdownTimer.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        android.widget.TextView button = login.mBinding.sendCodeButton;
        CountdownTask task = new CountdownTask(login, button);

        // The last tick: it finds the count gone to 0 when it reaches the main thread.
        login.mCountDownCount = 1;
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.mIsCountingDown);
        // Ending the countdown also drops the timer, so a later send has to create a new one.
        assertNull(login.mCountdownTimer);
        assertEquals(login.getString(R.string.get_code), button.getText().toString());
        assertTrue(button.isEnabled());
        // Sending again restarts it; the timer itself reaching 0 ends it the same way.
        button.performClick();
        waitUntil(() -> login.mIsCountingDown && !button.isEnabled());
        login.mCountdownTimer.cancel();
        // A count already at 0 is the case where the timer itself has run out before the task
        // runs.
        login.mCountDownCount = 0;
        task.run();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(login.mIsCountingDown);
        assertEquals(login.getString(R.string.get_code), button.getText().toString());
        assertTrue(button.isEnabled());
    }
}
