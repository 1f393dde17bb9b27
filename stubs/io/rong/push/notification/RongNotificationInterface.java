/*
 * Stand-in for RongCloud's push SDK (push), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.push.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import io.rong.push.PushType;

import java.util.ArrayList;
import java.util.List;

/** The push service's own notifications: shown for pushes the app left unshown. */
public class RongNotificationInterface {
    private static final String CHANNEL_ID = "rc_push";
    private static final List<Integer> sShown = new ArrayList<>();
    private static int sNextId = 3000;

    static void sendNotification(Context context, PushType pushType, PushNotificationMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) return;
        int id = sNextId++;
        Intent click = message.toIntent(context, PushMessageReceiver.ACTION_MESSAGE_CLICKED);
        click.putExtra(PushMessageReceiver.EXTRA_PUSH_TYPE, pushType.name());
        Intent tap = new Intent(context, NotificationClickReceiver.class);
        tap.putExtra(NotificationClickReceiver.EXTRA_CLICK, click);
        PendingIntent intent = PendingIntent.getBroadcast(context, id, tap,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getApplicationInfo().loadLabel(context.getPackageManager()))
                .setContentText(message.getPushContent())
                .setContentIntent(intent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
        sShown.add(id);
    }

    /** Removes every notification the push service showed. */
    public static void removeAllNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            for (int id : sShown) manager.cancel(id);
        }
        sShown.clear();
    }
}
