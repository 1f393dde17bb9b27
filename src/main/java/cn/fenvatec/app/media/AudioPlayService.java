/*
 * Builds the notification that the base audio service requests, using a fixed silent channel id.
 * The info string is parsed as JSON. When "type" is "Playing", the shared NullNotification
 * instance is returned. Otherwise a notification is built whose ticker is the URL-decoded "data"
 * field, and tapping it sends a broadcast.
 */
package cn.fenvatec.app.media;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dalritec.core.media.audio.BaseAudioPlayService;

import io.rong.imkit.R;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public final class AudioPlayService extends BaseAudioPlayService
{
    public NullNotification silentNotification = new NullNotification();

    @Override
    public String getChannelId() {
        return channelId();
    }

    @Override
    public Notification createNotification(String info)
    {
        JSONObject object = null;
        // Malformed JSON becomes an empty object, so the type check fails and the default
        // notification is built.
        try { object = new JSONObject(info); }
        catch (JSONException e) { object = new JSONObject(); }
        if ("Playing".equals(object.optString("type"))) {
            return silentNotification;
        } else {
            String name = getString(R.string.app_name);
            // A missing "data" falls back to the app name. Decoding turns "a%20b" or "a+b" into "a
            // b". If decoding throws, name keeps the app name.
            try { name = URLDecoder.decode(object.optString("data", getString(R.string.app_name)), "utf-8"); } catch (UnsupportedEncodingException e) {}
            Intent intent = new Intent("cn.fenvatec.app.Click_Play_Notification");
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls
            // instead of creating a new one each time.
            PendingIntent pendingIntent = PendingIntent
                    .getBroadcast(getApplicationContext(), 0,
                            intent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder builder = null;
            // Channels exist only from Android O, so older versions use the channel-less builder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder = new NotificationCompat.Builder(AudioPlayService.this, channelId());
            } else {
                builder = new NotificationCompat.Builder(AudioPlayService.this);
            }
            builder
                    .setSmallIcon(cn.yl.beijing.xijingid.R.drawable.ic_small_icon)
                    .setVibrate(null)
                    .setSound(null)
                    .setContentTitle(getString(R.string.app_name))
                    .setSubText(getString(R.string.app_name))
                    .setTicker(name)
                    .setContentIntent(pendingIntent);
            android.app.Notification n = builder.build();
            return n;
        }
    }

    public final String channelId()
    {
        return "xijing.Silent";
    }
}
