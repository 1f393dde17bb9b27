package cn.fenvatec.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.reflect.Field;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.LoginActivity;
import cn.fenvatec.app.main.WelcomeActivity;
import com.dalritec.core.base.BaseActivity;
import cn.yl.beijing.xijingid.R;
import io.rong.server.RongCloudServer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import standin.backend.BackendServer;
import unnamed.ApiManager;

/**
 * Test helpers: fresh stand-ins, waiting for answers that come back on other threads, and reading
 * what the windows on screen show. Test classes extend it for the stand-ins and the pid guard.
 */
public class AppTests {
    /** YLApplication.killApp kills this pid; no process has it, and no test lets that task run. */
    public static final int NO_SUCH_PID = Integer.MAX_VALUE;

    protected AppTests() {
    }

    @BeforeClass
    public static void standIns() {
        startStandIns();
    }

    @Before
    public void guard() {
        guardPid();
    }

    /** A fresh backend (new state, settings pointed at it); call before the app starts (@BeforeClass). */
    public static String startStandIns() {
        return BackendServer.start();
    }

    /** Per test (@Before): an empty IM server, a pid that no process has, the run's one external storage. */
    public static void guardPid() {
        RongCloudServer.reset();
        ShadowProcess.setPid(NO_SUCH_PID);
        sameExternalStorage();
    }

    /**
     * Starts the app as Android does (the launcher activity), agrees to the privacy dialog when it
     * shows, and returns the intent of the page the welcome page opens a second later.
     */
    public static Intent startApp() {
        Application app = RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, launcher).setup().get();
        if (SP.getInstance2().shouldShowPrivacy()) click(R.id.onBtnAgree);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return shadowOf(welcome).getNextStartedActivity();
    }

    /** The seed doctor of the backend stand-in. */
    public static final String DOCTOR_MOBILE = "13800000001";
    public static final String DOCTOR_PASSWORD = "xijing123";

    /**
     * Starts the app and signs the seed doctor in through the login page (password mode, agreement
     * ticked); returns the intent of the main page the login opens.
     */
    public static Intent signIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, startApp()).setup().get();
        login.mBinding.usernameInput.setText(DOCTOR_MOBILE);
        ((EditText) login.findViewById(R.id.password_input)).setText(DOCTOR_PASSWORD);
        login.mBinding.agreementLayout.checkBox.setChecked(true);
        login.mBinding.submitButton.performClick();
        waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
        return shadowOf(login).getNextStartedActivity();
    }

    /** Opens a page the way the app does (BaseActivity.buildFragmentIntent into its host activity). */
    public static <F extends Fragment> F openPage(Class<F> page, Class<? extends Activity> host, Bundle args) {
        Intent intent = BaseActivity.buildFragmentIntent(RuntimeEnvironment.getApplication(), page, host, args);
        FragmentActivity activity = (FragmentActivity) Robolectric.buildActivity(host, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (page.isInstance(f)) return page.cast(f);
        }
        throw new AssertionError(page.getSimpleName() + " not shown in " + host.getSimpleName());
    }

    /** Waits (10 s at most) until the app's HTTP calls, those of pages left open too, have ended. */
    public static void callsEnded() {
        okhttp3.Dispatcher calls = ApiManager.getInstance().client.dispatcher();
        long end = System.currentTimeMillis() + 10_000;
        while ((calls.runningCallsCount() > 0 || calls.queuedCallsCount() > 0) && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Takes the device off the network, or back on (on Wi-Fi). */
    public static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Runs the main looper, at the present time only, until the condition holds (10 s at most). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The root views of all windows, bottom to top (activities, then dialogs over them). */
    public static List<View> rootViews() {
        List<View> roots = new ArrayList<>();
        WindowManagerGlobal wm = WindowManagerGlobal.getInstance();
        for (String name : wm.getViewRootNames()) {
            View root = wm.getRootView(name);
            if (root != null && root.isShown()) roots.add(root);
        }
        roots.sort(Comparator.comparingInt(root -> ((WindowManager.LayoutParams) root.getLayoutParams()).type));
        return roots;
    }

    /** The texts of the shown text views of every window, in layout order. */
    public static List<String> texts() {
        List<String> texts = new ArrayList<>();
        for (View root : rootViews()) collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The topmost shown view with this id in any window. */
    public static View find(int id) {
        List<View> roots = rootViews();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        throw new AssertionError("no shown view with id " + id);
    }

    public static void click(int id) {
        find(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * One external storage for the whole run, as on a device: SP (its folders) and FileProvider
     * (its roots) keep the first one they see, as statics outlive a test, while Robolectric would
     * give each test a new one.
     */
    public static void sameExternalStorage() {
        ShadowEnvironment.setExternalStorageDirectory(Paths.get(SP.getInstance2().appDir).getParent());
        try {
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
