/*
 * Stand-in for RongCloud's push SDK (push), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.push.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import io.rong.push.RongPushClient;

/**
 * Takes the tap on a notification that the push service showed, and hands the MESSAGE_CLICKED
 * broadcast to every app receiver that takes it. Declared in the manifest (no filter needed).
 */
public class NotificationClickReceiver extends BroadcastReceiver {
    static final String EXTRA_CLICK = "io.rong.push.click";

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent click = intent.getParcelableExtra(EXTRA_CLICK);
        if (click != null) RongPushClient.sendToReceivers(context, click);
    }
}
