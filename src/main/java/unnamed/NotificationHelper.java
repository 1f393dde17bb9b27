/*
 * Creates notification channels on Android 8.0 and newer, and does nothing on older versions. The
 * two public methods differ only in the importance they pass.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

/**
 * Notification channels: the normal one sounds and vibrates, the silent one does neither.
 */
public final class NotificationHelper {
    private NotificationHelper() {
    }

    public static void createChannel(Context context, String id, String name, String description) {
        create(context, id, name, description, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void createSilentChannel(Context context, String id, String name, String description) {
        create(context, id, name, description, NotificationManager.IMPORTANCE_LOW);
    }

    private static void create(Context context, String id, String name, String description, int importance) {
        // NotificationChannel does not exist below API 26, so the method returns before using it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return;
        NotificationChannel channel = new NotificationChannel(id, name, importance);
        channel.setDescription(description);
        // Only the silent path gets here: LOW is below DEFAULT and HIGH is not. The silent channel
        // therefore loses both sound and vibration.
        if (importance < NotificationManager.IMPORTANCE_DEFAULT) {
            channel.setSound(null, null);
            channel.enableVibration(false);
        }
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
    }
}
