package unnamed;

import android.app.Activity;
import android.os.SystemClock;

/**
 * Stops a tap from running its action twice: a second tap on the same action within
 * INTERVAL_MILLIS, or a tap on a closing screen, is intercepted.
 */
public final class ActionInterceptor {
    public static final long INTERVAL_MILLIS = 800;

    public static String lastKey;
    public static long lastTime;

    private ActionInterceptor() {
    }

    /** True when the action must not run; key names the action (null: the screen's one action). */
    public static boolean intercept(Activity activity, String key) {
        if (activity == null || activity.isFinishing()) return true;
        String k = activity.getClass().getName() + "#" + key;
        long now = SystemClock.elapsedRealtime();
        if (k.equals(lastKey) && now - lastTime < INTERVAL_MILLIS) return true;
        lastKey = k;
        lastTime = now;
        return false;
    }
}
