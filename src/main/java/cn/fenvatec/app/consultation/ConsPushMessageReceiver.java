/*
 * Turns push messages into system notifications and deep links on the app's own "yl" URI scheme.
 * The three build methods make those URIs, URL-encoding each query value. The three show methods
 * each wrap one URI in a PendingIntent and post a notification under a fixed ID for their
 * category. onNotificationMessageArrived picks the show method from the message's conversation
 * type. onNotificationMessageClicked opens the same URIs directly, so a tap on either path lands
 * on the same link.
 */
package cn.fenvatec.app.consultation;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.yl.beijing.xijingid.R;

import com.dalritec.core.base.BaseApplication;

import io.rong.push.PushType;
import io.rong.push.RongPushClient;
import io.rong.push.notification.PushMessageReceiver;
import io.rong.push.notification.PushNotificationMessage;
import io.rong.push.notification.RongNotificationInterface;

import java.util.Locale;

import androidx.core.app.NotificationCompat;

/**
 * Push消息接受
 */
public class ConsPushMessageReceiver extends PushMessageReceiver {
    public static String buildDefaultUri() {
        return "yl://tapp/push/default";
    }

    public static String buildImUri(String targetId) {
        return String.format(Locale.CHINESE, "yl://tapp/push/im?targetId=%s", Uri.encode(targetId));
    }

    /**
     * Both values are encoded separately, so an '&' or '=' inside pushData cannot start a new
     * query parameter.
     */
    public static String buildSystemUri(String targetId, String pushData) {
        return String.format(Locale.CHINESE, "yl://tapp/push/sys?targetId=%s&pushData=%s", Uri.encode(targetId), Uri.encode(pushData));
    }

    /**
     * Posts the notification used for conversation types other than private and system; tapping it
     * opens the default URI, which carries no target.
     */
    public static void showDefaultNotification(String title, String subText, String ticker) {
        BaseApplication application = BaseApplication.getInstance();
        Context context = application.getApplicationContext();

        // start activity intent
        PendingIntent intent = null;
        Intent start = new Intent(Intent.ACTION_VIEW, Uri.parse(buildDefaultUri()));
        // Request code 1101 matches the notification ID, and FLAG_UPDATE_CURRENT reuses any
        // existing PendingIntent for the same intent instead of creating another.
        intent = PendingIntent.getActivity(context, 1101, start, PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        NotificationCompat.Builder builder = null;
        // From Android 8.0 a notification must name a channel, and the platform drops it unless a
        // channel with the ID "xijing" exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "xijing");
        } else {
            // Before Android 8.0 channels do not exist, so the builder is created without one.
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentTitle(title)
                .setSound(null)
                .setSubText(subText)
                .setTicker(ticker)
                .setSmallIcon(R.drawable.ic_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(intent)
                .setAutoCancel(true);

        // notify
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            // Cancelling first and then notifying under the same ID posts a fresh notification
            // that replaces the last one, so at most one default notification shows at a time.
            notificationManager.cancel(1101);
            notificationManager.notify(1101, builder.build());
        }
    }

    /**
     * Same flow as the default notification, but it uses ID and request code 1201 and links to the
     * IM URI for targetId, so one private-chat notification is kept.
     */
    public static void showPrivateNotification(String title, String subText, String ticker, String targetId) {
        BaseApplication application = BaseApplication.getInstance();
        Context context = application.getApplicationContext();

        // start activity intent
        PendingIntent intent = null;
        Intent start = new Intent(Intent.ACTION_VIEW, Uri.parse(buildImUri(targetId)));
        intent = PendingIntent.getActivity(context, 1201, start, PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "xijing");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentTitle(title)
                .setSound(null)
                .setSubText(subText)
                .setTicker(ticker)
                .setSmallIcon(R.drawable.ic_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(intent)
                .setAutoCancel(true);

        // notify
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(1201);
            notificationManager.notify(1201, builder.build());
        }
    }

    /**
     * Same flow again, with ID and request code 2201 and a link to the system URI that carries
     * both targetId and pushData.
     */
    public static void showSystemNotification(String title, String subText, String ticker, String targetId, String pushData) {
        BaseApplication application = BaseApplication.getInstance();
        Context context = application.getApplicationContext();

        // start activity intent
        PendingIntent intent = null;
        Intent start = new Intent(Intent.ACTION_VIEW, Uri.parse(buildSystemUri(targetId, pushData)));
        intent = PendingIntent.getActivity(context, 2201, start, PendingIntent.FLAG_UPDATE_CURRENT);

        // build notification
        NotificationCompat.Builder builder = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, "xijing");
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setContentTitle(title)
                .setSound(null)
                .setSubText(subText)
                .setTicker(ticker)
                .setSmallIcon(R.drawable.ic_small_icon)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentIntent(intent)
                .setAutoCancel(true);

        // notify
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(2201);
            notificationManager.notify(2201, builder.build());
        }
    }

    @Override
    public boolean onNotificationMessageArrived(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        // Messages from these two push types return false at once, before any content is read, and
        // get no notification from this class.
        if (pushType == PushType.HUAWEI || pushType == PushType.XIAOMI) {
            return false;
        }
        if (pushNotificationMessage == null) return false;
        String pushContent = pushNotificationMessage.getPushContent();
        // A null or empty pushContent returns false, because the content is used as both the title
        // and the ticker.
        if (TextUtils.isEmpty(pushContent)) return false;
        String pushData = pushNotificationMessage.getPushData();
        io.rong.push.RongPushClient.ConversationType conversationType = pushNotificationMessage.getConversationType();
        if (conversationType == io.rong.push.RongPushClient.ConversationType.PRIVATE) {
            showPrivateNotification(pushContent,
                    context.getString(io.rong.imkit.R.string.app_name),
                    pushContent,
                    pushNotificationMessage.getTargetId());
        } else if (conversationType == io.rong.push.RongPushClient.ConversationType.SYSTEM) {
            showSystemNotification(pushContent,
                    context.getString(io.rong.imkit.R.string.app_name),
                    pushContent,
                    pushNotificationMessage.getTargetId(),
                    pushData);
        } else {
            // Any other type, for example a group message, falls back to the default notification
            // and drops targetId and pushData.
            showDefaultNotification(pushContent,
                    context.getString(io.rong.imkit.R.string.app_name),
                    pushContent);
        }
        return true;
    }

    @Override
    public boolean onNotificationMessageClicked(Context context, PushType pushType, PushNotificationMessage pushNotificationMessage) {
        // A tap is handled only when both targetId and pushContent are non-empty; otherwise it
        // returns false and opens nothing.
        if (pushNotificationMessage == null) return false;
        String targetId = pushNotificationMessage.getTargetId();
        if (TextUtils.isEmpty(targetId)) return false;
        String pushContent = pushNotificationMessage.getPushContent();
        if (TextUtils.isEmpty(pushContent)) return false;
        String pushData = pushNotificationMessage.getPushData();
        io.rong.push.RongPushClient.ConversationType conversationType = pushNotificationMessage.getConversationType();
        if (conversationType == io.rong.push.RongPushClient.ConversationType.PRIVATE) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildImUri(targetId)));
            // NEW_TASK is needed because the receiver's context is not an activity, and starting
            // an activity from it without this flag throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The resolveActivity check skips the launch when no activity handles the URI, which
            // avoids an ActivityNotFoundException.
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        } else if (conversationType == io.rong.push.RongPushClient.ConversationType.SYSTEM) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(buildSystemUri(targetId, pushData)));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (intent.resolveActivity(context.getPackageManager()) != null) {
                context.startActivity(intent);
            }
        }
        // Notifications are cleared for every handled tap, including other conversation types and
        // taps where no activity resolved.
        RongNotificationInterface.removeAllNotification(context);
        return true;
    }

}
