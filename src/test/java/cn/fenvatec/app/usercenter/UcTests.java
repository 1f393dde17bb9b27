package cn.fenvatec.app.usercenter;

import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.List;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.MainActivity;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import unnamed.HostFragment;

/** Helpers of the user-centre tests. */
final class UcTests {
    private UcTests() {
    }

    /** Signs the seed doctor in and opens the main page, which caches the user status. */
    static MainActivity signInToMain() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTests.signIn()).setup().get();
        waitUntil(() -> "2001".equals(SP.getInstance2().getUserStatusInfo().getDoctorId()));
        return main;
    }

    /** Builds the activity the intent names and returns the page of the given class in it. */
    static <F extends Fragment> F page(Intent intent, Class<F> page) {
        assertEquals(page.getName(), intent.getStringExtra(HostFragment.EXTRA_FRAGMENT));
        Class<? extends Activity> host;
        try {
            host = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(host, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return page.cast(f);
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    /** The page opened next from this one. */
    static <F extends Fragment> F next(Fragment from, Class<F> page) {
        return page(shadowOf(from.getActivity()).getNextStartedActivity(), page);
    }

    /** Taps a toolbar menu item of the page. */
    static void menu(HostFragment<?> page, int itemId) {
        assertTrue(page.rootContainer.toolbar.getMenu().performIdentifierAction(itemId, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown text (the nearest clickable view holding it) in the topmost window showing it. */
    static void clickText(String text) {
        List<View> roots = AppTests.rootViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = findText(roots.get(i), text);
            while (v != null && !v.isClickable()) v = v.getParent() instanceof View ? (View) v.getParent() : null;
            if (v != null) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no shown text " + text);
    }

    private static View findText(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps a button (DialogInterface.BUTTON_*) of the confirm dialog on screen (a loading dialog may have come after it). */
    static void confirm(int button) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i) instanceof AlertDialog && shown.get(i).isShowing()) {
                ((AlertDialog) shown.get(i)).getButton(button).performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no confirm dialog on screen");
    }
}
