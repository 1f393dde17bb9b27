package cn.fenvatec.app.main;

import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.widget.EditText;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.consultation.ConsPushMessageReceiver;
import cn.yl.beijing.xijingid.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** yl://tapp links (as the notifications build them) open their pages, signed out and in. */
@RunWith(RobolectricTestRunner.class)
public class BrowserRouteTest extends AppTests {
    /** Opens the link as Android does (the manifest's VIEW filter); returns the page it opens. */
    private static Intent open(String link, Bundle extras) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        ResolveInfo target = app.getPackageManager().resolveActivity(view, 0);
        assertEquals(BrowserRouteActivity.class.getName(), target.activityInfo.name);
        view.setClassName(app, target.activityInfo.name);
        if (extras != null) view.putExtras(extras);
        BrowserRouteActivity router = Robolectric.buildActivity(BrowserRouteActivity.class, view).setup().get();
        assertTrue(router.isFinishing());
        return shadowOf(router).getNextStartedActivity();
    }

    private static void assertPage(Class<?> page, String pushType, String target, Intent opened) {
        assertEquals(page.getName(), opened.getComponent().getClassName());
        assertEquals(pushType, opened.getStringExtra("PushType"));
        assertEquals(target, opened.getStringExtra("PushTargetId"));
    }

    @Test
    public void linksOpenTheirPagesAndGoOnAfterSignIn() {
        assertPage(WelcomeActivity.class, null, null, open("yl://tapp/welcome", null));
        assertPage(WelcomeActivity.class, null, null, open(ConsPushMessageReceiver.buildDefaultUri(), null));
        // A system push without a target in the link takes the sender from the push's options.
        Bundle options = new Bundle();
        options.putString("options", "{\"rc\":{\"fromUserId\":\"fenvatec_mine\"}}");
        Intent sys = open("yl://tapp/push/sys?pushData=x", options);
        assertPage(LoginActivity.class, "SYS", "fenvatec_mine", sys);
        assertEquals("x", sys.getStringExtra("PushData"));

        // Signed out, a message link asks for login first, then goes on to the message.
        Intent im = open(ConsPushMessageReceiver.buildImUri("patient_800"), null);
        assertPage(LoginActivity.class, "IM", "patient_800", im);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, im).setup().get();
        login.mBinding.usernameInput.setText(AppTests.DOCTOR_MOBILE);
        ((EditText) login.findViewById(R.id.password_input)).setText(AppTests.DOCTOR_PASSWORD);
        login.mBinding.agreementLayout.checkBox.setChecked(true);
        login.mBinding.submitButton.performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertPage(MainActivity.class, "IM", "patient_800", shadowOf(login).getNextStartedActivity());

        // Signed in, it opens the main page at once.
        assertPage(MainActivity.class, "SYS", "fenvatec_mine",
                open(ConsPushMessageReceiver.buildSystemUri("fenvatec_mine", ""), null));
    }
}
