/*
 * Stand-in for RongCloud's push SDK (push), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.push;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;

import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.pushconfig.PushConfig;
import io.rong.server.RongCloudServer;

/**
 * Hands pushes from {@link RongCloudServer} to the app's push receivers as broadcasts. The
 * carrier follows the phone's maker when the app configured that maker's service, as a real
 * phone would.
 */
public class RongPushClient {
    public enum ConversationType {
        PRIVATE, GROUP, DISCUSSION, CHATROOM, SYSTEM
    }

    private static PushConfig sPushConfig = new PushConfig.Builder().build();

    public static void setPushConfig(PushConfig config) {
        sPushConfig = config;
    }

    /** Tells the server that the user opened the push with this id. */
    public static void recordNotificationEvent(String pushId) {
        RongCloudServer.recordPushClick(pushId);
    }

    public static PushType currentPushType() {
        String maker = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER.toLowerCase();
        if (maker.contains("huawei") && sPushConfig.isHWPushEnabled()) return PushType.HUAWEI;
        if (maker.contains("xiaomi") && sPushConfig.isMiPushEnabled()) return PushType.XIAOMI;
        if (maker.contains("oppo") && sPushConfig.isOppoPushEnabled()) return PushType.OPPO;
        return PushType.RONG;
    }

    /** Server side: one push for the signed-in user of this device. */
    public static void deliver(Context context, PushNotificationMessage message) {
        Intent intent = message.toIntent(context, PushMessageReceiver.ACTION_MESSAGE_ARRIVED);
        intent.putExtra(PushMessageReceiver.EXTRA_PUSH_TYPE, currentPushType().name());
        sendToReceivers(context, intent);
    }

    /** To each of the app's receivers whose manifest filter takes the intent, by name. */
    public static void sendToReceivers(Context context, Intent intent) {
        for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            Intent copy = new Intent(intent);
            copy.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            context.sendBroadcast(copy);
        }
    }
}
