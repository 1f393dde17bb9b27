package unnamed;

import android.view.View;
import android.view.Window;

/**
 * Window helpers for the full-screen player.
 */
public final class WindowUtils {
    private static final WindowUtils INSTANCE = new WindowUtils();

    public static WindowUtils getInstance() {
        return INSTANCE;
    }

    /**
     * True when the window's system bars are in sticky immersive mode (the system shows and hides
     * them itself), so a page must leave the system UI flags alone.
     */
    public boolean isSystemUiManaged(Window window) {
        if (window == null) {
            return true;
        }
        View decor = window.peekDecorView();
        return decor == null || (decor.getWindowSystemUiVisibility() & View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) != 0;
    }
}
