/*
 * Stand-in for RongCloud's push SDK (push), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.push.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.push.RongPushClient;

/** One push: its text, its extra data, and the conversation it is about. */
public class PushNotificationMessage {
    private final String pushId;
    private final String pushContent;
    private final String pushData;
    private final RongPushClient.ConversationType conversationType;
    private final String targetId;

    public PushNotificationMessage(String pushId, String pushContent, String pushData,
                                   RongPushClient.ConversationType conversationType, String targetId) {
        this.pushId = pushId;
        this.pushContent = pushContent;
        this.pushData = pushData;
        this.conversationType = conversationType;
        this.targetId = targetId;
    }

    public String getPushId() {
        return pushId;
    }

    public String getPushContent() {
        return pushContent;
    }

    public String getPushData() {
        return pushData;
    }

    public RongPushClient.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    /**
     * A broadcast for the app's receivers, its data rong://&lt;package&gt;/push_message?pushId=..&amp;pushContent=..&amp;extra=..
     */
    public Intent toIntent(Context context, String action) {
        Uri data = new Uri.Builder().scheme("rong").authority(context.getPackageName())
                .appendPath("push_message")
                .appendQueryParameter("pushId", pushId)
                .appendQueryParameter("pushContent", pushContent)
                .appendQueryParameter("extra", pushData == null ? "" : pushData)
                .build();
        Intent intent = new Intent(action, data);
        intent.setPackage(context.getPackageName());
        intent.putExtra("conversationType", conversationType.name());
        intent.putExtra("targetId", targetId);
        return intent;
    }

    public static PushNotificationMessage fromIntent(Intent intent) {
        Uri data = intent.getData();
        String type = intent.getStringExtra("conversationType");
        if (data == null || type == null) return null;
        return new PushNotificationMessage(data.getQueryParameter("pushId"), data.getQueryParameter("pushContent"),
                data.getQueryParameter("extra"), RongPushClient.ConversationType.valueOf(type),
                intent.getStringExtra("targetId"));
    }
}
