package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Window setup of the chat screens: the content resizes above the soft keyboard, so the input
 * bar and the last messages stay in view while typing.
 */
public final class ActivityHelper {
    private ActivityHelper() {
    }

    public static void setup(Activity activity) {
        if (activity == null) return;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }
}
