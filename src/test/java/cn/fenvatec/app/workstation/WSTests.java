package cn.fenvatec.app.workstation;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.MainActivity;
import unnamed.HostFragment;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import standin.backend.BackendServer;

/**
 * Base of the workstation tests: a fresh backend stand-in per class (its state runs on from test
 * to test), the signed-in start, and following the pages a page opens.
 */
public abstract class WSTests extends AppTests {
    /** Signs the seed doctor in and shows the main page, which saves the doctor's status. */
    static MainActivity signedIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTests.signIn()).setup().get();
        AppTests.waitUntil(() -> main.binding.tabLayout.getTabCount() == 3);
        return main;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The page the activity opened last (its intent). */
    static Intent next(Activity from) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no page opened", intent);
        return intent;
    }

    static String page(Intent intent) {
        return intent.getStringExtra(HostFragment.EXTRA_FRAGMENT);
    }

    static Bundle args(Intent intent) {
        return intent.getBundleExtra(HostFragment.EXTRA_ARGUMENTS);
    }

    /** The activity that show started last. */
    static ActivityController<? extends Activity> shown;

    /** Starts the intent's activity as Android would and returns the page of the class shown in it. */
    @SuppressWarnings("unchecked")
    static <F extends Fragment> F show(Intent intent, Class<F> page) {
        shown = Robolectric.buildActivity((Class<? extends Activity>) classOf(intent), intent).setup();
        FragmentActivity activity = (FragmentActivity) shown.get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return page.cast(f);
        }
        throw new AssertionError(page.getSimpleName() + " not shown");
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls the backend stand-in as the signed-in doctor (fields as key, value, ...). */
    static Map<String, Object> call(String method, String... fields) {
        Map<String, String> f = new HashMap<>();
        f.put("token", SP.getInstance2().getUserAuthInfo().getToken());
        for (int i = 0; i < fields.length; i += 2) f.put(fields[i], fields[i + 1]);
        return BackendServer.backend().call(method, f);
    }
}
