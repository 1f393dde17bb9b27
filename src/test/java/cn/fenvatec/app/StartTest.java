/*
 * Drives the start pages: each test builds an activity, clicks through its dialogs by view id, and
 * checks which activity is started next and what SP then reports about privacy and sign-in. The
 * inherited setup gives every test a fresh IM server, the guarded pid and the shared external
 * storage.
 */
package cn.fenvatec.app;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.time.Duration;

import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.GuideActivity;
import cn.fenvatec.app.main.LoginActivity;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.main.WelcomeActivity;
import cn.yl.beijing.xijingid.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The start — privacy dialog, then login; declining leaves the app; the guide pages. */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends AppTests {
    /**
     * Builds the welcome page from the manifest's launcher intent and runs it through setup, so
     * the privacy dialog is already on screen when this returns.
     */
    private WelcomeActivity launch() {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        return (WelcomeActivity) Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
    }

    @Test
    public void agreeingToPrivacyOpensLoginAfterASecond() {
        // Checks that Robolectric created the manifest's YLApplication rather than a plain
        // Application.
        assertTrue(RuntimeEnvironment.getApplication() instanceof YLApplication);
        WelcomeActivity welcome = launch();
        assertTrue(texts().contains(welcome.getString(R.string.privacy_title)));

        click(R.id.onBtnAgree);
        assertFalse(SP.getInstance2().shouldShowPrivacy());
        // The welcome page opens the next page after one second of looper time; idling exactly
        // 1000 ms lets that happen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        Intent next = shadowOf(welcome).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        assertEquals(login.getString(R.string.wptitle_login), login.mBinding.titleView.getText().toString());
        // Agreed once, a later start skips the dialog.
        assertFalse(SP.getInstance2().shouldShowPrivacy());
    }

    @Test
    public void decliningFollowsKillAppUpToFinishingEveryActivity() {
        WelcomeActivity welcome = launch();
        // Calls saveUserAuthInfo(null) before declining; once the app is left, isLogin must read
        // false.
        SP.getInstance2().saveUserAuthInfo(null);
        click(R.id.onBtnDisagree);
        click(R.id.tv_agree);
        // "Think again" only closes the second dialog: the privacy dialog is still there.
        assertTrue(texts().contains(welcome.getString(R.string.privacy_title)));
        click(R.id.onBtnDisagree);
        // The kill button finishes the welcome page at once, while the pid set before each test
        // keeps the later kill away from any process.
        click(R.id.tv_btn_kill);
        assertTrue(welcome.isFinishing());
        assertFalse(SP.getInstance2().isLogin());
        // killApp's "kill -9" waits 500 ms on the looper: this test never lets the clock get there.
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void guidePagesToTheLastPageThenOn() {
        // Built without an intent, the guide page starts on the first of three pages, with next
        // hidden.
        ActivityController<GuideActivity> controller = Robolectric.buildActivity(GuideActivity.class).setup();
        GuideActivity guide = controller.get();
        ViewPager pager = guide.findViewById(R.id.view_pager);
        View next = guide.findViewById(R.id.next);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, next.getVisibility());
        SimpleDraweeView picture = pager.getChildAt(0).findViewById(R.id.guide_item_pic);
        AppTests.waitUntil(() -> picture.getHierarchy().hasImage());
        // Jumps to the last page without animation, then idles so the page change can make next
        // visible.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, next.getVisibility());
        next.performClick();
        // Not signed in: the guide goes on to login.
        assertEquals(LoginActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // After saveUserAuthInfo(null), a fresh guide page sends next to the main page instead of
        // login, so the guide's target follows what SP holds.
        SP.getInstance2().saveUserAuthInfo(null);
        GuideActivity again = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ((ViewPager) again.findViewById(R.id.view_pager)).setCurrentItem(2, false);
        again.findViewById(R.id.next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
