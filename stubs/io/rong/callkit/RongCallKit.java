/*
 * Stand-in for RongCloud's call kit (callkit), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.callkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Opens the single video call screen: the app's activity that declares {@link #ACTION_SINGLE_VIDEO}
 * (a SingleCallActivity). Extras: "targetId" (who is called) and "originTargetId" (the
 * conversation the call comes from).
 */
public class RongCallKit {
    public static final String ACTION_SINGLE_VIDEO = "io.rong.callkit.action.SINGLE_VIDEO_CALL";

    public static void startSingleCall(Context context, String targetId, String originTargetId) {
        Intent intent = new Intent(ACTION_SINGLE_VIDEO);
        intent.setPackage(context.getPackageName());
        intent.putExtra("targetId", targetId);
        intent.putExtra("originTargetId", originTargetId);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
