package unnamed;

import android.graphics.Rect;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.Window;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

/**
 * The display cutout (notch) of a window, read from the decor view's window insets (Android 9 and
 * later; earlier versions report none).
 */
public final class DisplayCutoutHelper {
    private static final DisplayCutoutHelper INSTANCE = new DisplayCutoutHelper();

    public static DisplayCutoutHelper getInstance() {
        return INSTANCE;
    }

    public boolean hasCutout(Window window) {
        return !getCutoutRects(window).isEmpty();
    }

    /** The cutout areas in window coordinates; empty when there is none or it is not known yet. */
    public List<Rect> getCutoutRects(Window window) {
        List<Rect> rects = new ArrayList<>();
        if (window == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return rects;
        View decor = window.getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        if (cutout != null) rects.addAll(cutout.getBoundingRects());
        return rects;
    }
}
