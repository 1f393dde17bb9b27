package cn.fenvatec.app.consultation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import java.util.Collections;

import cn.fenvatec.app.main.BrowserRouteActivity;
import com.dalritec.core.im.IM;
import com.dalritec.core.im.TextMessage;
import io.rong.imlib.model.Conversation;
import io.rong.server.RongCloudServer;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

/** IM messages and pushes as notifications with yl:// links; taps recorded. */
@RunWith(RobolectricTestRunner.class)
public class ConsPushTest extends ConsTests {
    /**
     * Installs one RunningAppProcessInfo for this process, with cached importance for background
     * and foreground importance otherwise, so app code that asks the ActivityManager for its own
     * importance sees the chosen state.
     */
    private static void setInBackground(boolean background) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        // The pid must be this process's own, or a lookup by pid would not find the entry.
        info.pid = android.os.Process.myPid();
        info.importance = background ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        Context app = RuntimeEnvironment.getApplication();
        // A singleton list replaces whatever was set before, so calls can switch the state back
        // and forth within one test.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private static NotificationManager notifications() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sends a private text from patient803 to doctor_1001, then runs the main looper once so that
     * any notification the delivery posts exists before the caller asserts.
     */
    private static void patientWrites(String text) {
        RongCloudServer.sendMessage("patient803", "doctor_1001", Conversation.ConversationType.PRIVATE, new TextMessage(text));
        idle(0);
    }

    @Test
    public void aMessageInTheBackgroundBecomesANotificationThatOpensTheChat() {
        openList();
        setInBackground(false);
        patientWrites("医生，我按时吃药了");
        // While the app is in the foreground the message posts no notification at all.
        assertEquals(0, shadowOf(notifications()).size());

        setInBackground(true);
        patientWrites("今天血压正常");
        // 1201 is the notification id these tests expect the IM message notification to use.
        Notification n = shadowOf(notifications()).getNotification(1201);
        assertEquals("今天血压正常", n.tickerText.toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("yl://tapp/push/im?targetId=patient803", open.getDataString());
        BrowserRouteActivity route = start(open, BrowserRouteActivity.class);
        assertEquals("IM", shadowOf(route).getNextStartedActivity().getStringExtra("PushType"));
    }

    @Test
    public void withTheAppClosedPushesBecomeNotificationsAndTapsAreRecorded() throws Exception {
        openList();
        // Destroying the main page disconnects IM, as the next line checks, so the following
        // message has to arrive as a push.
        mainController.pause().stop().destroy();
        assertFalse(IM.isConnected());
        patientWrites("复诊时间定了吗");
        assertEquals("复诊时间定了吗", shadowOf(notifications()).getNotification(1201).tickerText.toString());

        // On a Xiaomi phone the push service shows it itself; the tap reaches both receivers.
        ShadowBuild.setManufacturer("Xiaomi");
        // The five-argument send carries an empty trailing value, which shows up as the empty
        // pushData parameter of the link asserted at the end.
        RongCloudServer.sendMessage("fenvatec_mine", "doctor_1001", Conversation.ConversationType.SYSTEM,
                new TextMessage("您有新的收益"), "");
        idle(0);
        for (StatusBarNotification shown : shadowOf(notifications()).getActiveNotifications()) {
            // Skipping 1201 means only the notification shown for the system push is tapped.
            if (shown.getId() != 1201) shown.getNotification().contentIntent.send();
        }
        idle(0);
        // Exactly one notification remains after the tap.
        assertEquals(1, shadowOf(notifications()).size());
        // The single tap is recorded once as a push click on the server.
        assertEquals(1, RongCloudServer.getPushClicks().size());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("yl://tapp/push/sys?targetId=fenvatec_mine&pushData=", open.getDataString());
    }
}
