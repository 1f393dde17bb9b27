package cn.fenvatec.app.consultation;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.push.RongPushClient;

import unnamed.AppUtils;

/**
 * Broadcast receiver that handles only intents whose data URI has the "rong" scheme. It reads
 * pushId, pushContent and extra from the query, records a notification event for pushId and logs
 * all three values; other intents are ignored.
 */
public class ConsPushNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        handlePushIntent(intent);
    }

    public final void handlePushIntent(Intent intent) {
        // A null intent or an intent without data returns without doing anything.
        if (intent == null) return;
        if (intent.getData() != null && intent.getData().getScheme().equals("rong")) {
            Uri data = intent.getData();
            String id = data.getQueryParameter("pushId");
            String content = data.getQueryParameter("pushContent");
            String extra = data.getQueryParameter("extra");

            RongPushClient.recordNotificationEvent(id);
            AppUtils.logInfo("ConsultationPushNotificationReceiver", "id:" + id + "; content:" + content + "; extra:" + extra);
        }
    }

}
