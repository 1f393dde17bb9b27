package com.dalritec.core.media.audio;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import unnamed.AppUtils;

/**
 * The service that stands for the app's audio playback while it plays: each update carries an
 * info JSON ({"type": ..., "data": ...}) that the app turns into the notification shown in the
 * channel it names. A notification without an icon (nothing to show) leaves the one shown as it
 * is. The player starts it with update and ends it with stop.
 */
public abstract class BaseAudioPlayService extends Service {
    public static final String EXTRA_INFO = "BaseAudioPlayService.Info";
    public static final int NOTIFICATION_ID = 0x5a01;

    public abstract String getChannelId();

    public abstract Notification createNotification(String info);

    public static void update(Context context, Class<? extends BaseAudioPlayService> service, String info) {
        try {
            context.startService(new Intent(context, service).putExtra(EXTRA_INFO, info));
        } catch (RuntimeException e) {
            // A background app may not start services: the playback goes on without one.
            AppUtils.logWarn("BaseAudioPlayService", "can't start " + service.getSimpleName() + ": " + e);
        }
    }

    public static void stop(Context context, Class<? extends BaseAudioPlayService> service) {
        context.stopService(new Intent(context, service));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String info = intent == null ? null : intent.getStringExtra(EXTRA_INFO);
        Notification notification = createNotification(info == null ? "{}" : info);
        if (notification != null && notification.getSmallIcon() != null) {
            startForeground(NOTIFICATION_ID, notification);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        stopForeground(true);
        super.onDestroy();
    }
}
