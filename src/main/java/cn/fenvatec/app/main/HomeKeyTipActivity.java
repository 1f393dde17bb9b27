/*
 * Tracks whether the user leaves this ResizeActivity screen, using the static homeKeyPressed flag.
 * onCreate registers a receiver for system-dialog-close broadcasts, and onDestroy unregisters it.
 * onResume clears the flag. A home-key broadcast, a back key-down or onBackPressed sets it.
 */
package cn.fenvatec.app.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import cn.fenvatec.common.ResizeActivity;

public class HomeKeyTipActivity extends ResizeActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        HomeKeyTipReceiver receiver = new HomeKeyTipReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Keeping the receiver in the field lets onDestroy unregister it.
        registerReceiver(homeKeyReceiver = receiver, filter);
    }

    @Override
    public void onResume(Bundle bundle) {
        super.onResume(bundle);
        // The flag is reset each time the screen returns, so only presses after this resume count.
        homeKeyPressed = false;
    }

    @Override
    public void onPause(Bundle bundle) {
        super.onPause(bundle);
    }

    @Override
    public void onDestroy() {
        if (homeKeyReceiver != null) {
            unregisterReceiver(homeKeyReceiver);
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            markHomeKeyPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Unlike the guide screen, back is marked and then passed to the superclass, so the
        // default back handling still runs.
        markHomeKeyPressed();
        super.onBackPressed();
    }

    public HomeKeyTipReceiver homeKeyReceiver;
    /**
     * The flag is static and shared across instances of this class. It is separate from
     * GuideActivity's flag of the same name.
     */
    public static boolean homeKeyPressed;

    public static boolean setHomeKeyPressed(boolean pressed) {
        return homeKeyPressed = pressed;
    }

    public static void markHomeKeyPressed() {
        setHomeKeyPressed(true);
    }

    public static class HomeKeyTipReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra("reason");
                // Other reasons sent with the same broadcast leave the flag unchanged.
                if ("homekey".equals(reason)) {
                    setHomeKeyPressed(true);
                }
            }
        }
    }
}
