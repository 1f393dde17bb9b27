/*
 * Paints the status bar white and adds the light-status-bar flag to the existing flags, so dark
 * icons stay visible on the white bar.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

/**
 * A white status bar with dark icons.
 */
public final class StatusBarHelper {
    private StatusBarHelper() {
    }

    public static void setup(Activity activity) {
        activity.getWindow().setStatusBarColor(Color.WHITE);
        View decor = activity.getWindow().getDecorView();
        // OR-ing keeps the system UI flags already set on the decor view.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }
}
