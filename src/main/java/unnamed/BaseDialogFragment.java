/*
 * Gives dialog fragments a shared frame. The subclass builds only its content view, which is
 * wrapped in a FrameLayout using getLayoutParams(). onStart then stretches a transparent dialog
 * window over the whole screen, so the frame's gravity, not the window, decides where the content
 * sits. The title bar is removed when the dialog is created, before any view exists.
 */
package unnamed;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog base: the dialog's view from onCreateView(inflater, container) is laid out in a full
 * window frame with getLayoutParams(), over a dimmed background.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Called once per view creation, with the frame as container. Inflate with attachToRoot false,
     * because the frame adds the returned view itself and a view that already has a parent cannot
     * be added.
     */
    public abstract View onCreateView(LayoutInflater inflater, ViewGroup container);

    /** Where the dialog's view sits in the window; centred, with the screen's width, by default. */
    public FrameLayout.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before a content view is set, and DialogFragment sets
        // the content only after this method returns.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        View content = onCreateView(inflater, frame);
        FrameLayout.LayoutParams lp = getLayoutParams();
        // A subclass may return params that have no gravity. Those are centred, like the default.
        if (lp.gravity == FrameLayout.LayoutParams.UNSPECIFIED_GRAVITY) lp.gravity = Gravity.CENTER;
        frame.addView(content, lp);
        return frame;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() == null ? null : getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // With a transparent background and full-screen size the window itself shows nothing,
            // so only the frame's content appears, placed by its layout params.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public final String getResString(int resId, Object... formatArgs) {
        // requireContext throws while the fragment is not attached, so call this only between
        // attach and detach.
        return requireContext().getString(resId, formatArgs);
    }
}
