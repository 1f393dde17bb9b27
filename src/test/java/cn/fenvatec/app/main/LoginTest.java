package cn.fenvatec.app.main;

import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.base.SP;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J2 password login and J3 SMS login, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @BeforeClass
    public static void standIns() {
        AppTests.startStandIns();
    }

    @Before
    public void guard() {
        AppTests.guardPid();
    }

    private LoginActivity login;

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

        login.mBinding.submitButton.performClick();
        assertEquals("请先阅读并同意用户协议和隐私政策", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());

        login.mBinding.agreementLayout.checkBox.setChecked(true);
        login.mBinding.submitButton.performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SP.getInstance2().isLogin());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        waitUntil(() -> main.binding.tabLayout.getTabCount() == 3);
    }
}
