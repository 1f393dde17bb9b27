/*
 * Holds a process-wide handle to the running application and two lists of live screens. Activities
 * are added and removed by a private lifecycle callback registered in onCreate. Pages are listed
 * only while they call register and unregister themselves. sendLocalBroadcast and
 * finishAllActivities walk copies of these lists. Subclasses must supply createComponent, and they
 * may override the hooks that return defaults or do nothing.
 */
package com.dalritec.core.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.FragmentConfig;
import unnamed.HostFragment;

/**
 * Application base: keeps the live activities and pages, so that it can finish them all and
 * deliver app events (sendLocalBroadcast) to each on the main thread.
 */
public abstract class BaseApplication<P extends FragmentConfig> extends Application
        implements Application.ActivityLifecycleCallbacks {
    /**
     * Assigned only in onCreate, so getInstance returns null before the application has been
     * created.
     */
    public static BaseApplication<?> instance;

    /**
     * Built once in onCreate, after instance is set, so createComponent may already call
     * getInstance.
     */
    public P component;
    /**
     * Changed only by the anonymous callback in onCreate; lifecycle callbacks run on the main
     * thread.
     */
    public final List<Activity> activities = new ArrayList<>();
    /**
     * A page that never calls unregister stays listed and keeps receiving broadcasts.
     */
    public final List<HostFragment<?>> fragments = new ArrayList<>();
    /**
     * Bound to the main looper, so work posted from any thread runs on the UI thread.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static BaseApplication<?> getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        component = createComponent();
        // Lets subclasses hear lifecycle events by overriding the methods below, whose default
        // bodies are empty.
        registerActivityLifecycleCallbacks(this);
        // Kept apart from the overridable callbacks above, so overriding them can't stop the tracking.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) { activities.add(a); }
            @Override public void onActivityDestroyed(Activity a) { activities.remove(a); }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        });
    }

    public abstract P createComponent();

    /**
     * Default look and behaviour hooks; subclasses override the ones they need.
     */
    public int getStatusBarColor() {
        return Color.WHITE;
    }

    /** Extra parameters that every API request carries (the signed-in user). */
    public Map<String, Object> getPushParams() {
        return new HashMap<>();
    }

    public String getLastLoginName() {
        return "";
    }

    public int getNoNetworkLayout() {
        return 0;
    }

    public int getNetworkErrorActionId() {
        return 0;
    }

    /** The memory level the system asks the app to trim to. */
    public void onLevelChanged(int level) {
    }

    /** The server ended the session: errorCode says why. */
    public void onForceLogout(int errorCode, String errorMsg) {
    }

    /** The server gave the session a new id. */
    public void onSessionChanged(String sessionId, boolean recoverable) {
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Runs after the platform's own handling, passing the level through unchanged.
        onLevelChanged(level);
    }

    /**
     * Registering the same page twice adds two entries, so it gets each broadcast twice;
     * unregister removes one entry per call.
     */
    public final void register(HostFragment<?> fragment) {
        fragments.add(fragment);
    }

    public final void unregister(HostFragment<?> fragment) {
        fragments.remove(fragment);
    }

    /** Delivers an app event to every live activity and page, on the main thread. */
    public final void sendLocalBroadcast(final String action, final Bundle data) {
        // Delivery is always posted, so receivers run after this call returns, even when it is
        // called on the main thread.
        mainHandler.post(() -> {
            // Iterates a copy so a receiver that finishes an activity or unregisters a page cannot
            // disturb the loop. Only BaseActivity subclasses receive; other activities are
            // skipped.
            for (Activity activity : new ArrayList<>(activities)) {
                if (activity instanceof BaseActivity) {
                    ((BaseActivity<?>) activity).onReceiveLocalBroadcast(action, data);
                }
            }
            // Pages are told after every activity.
            for (HostFragment<?> fragment : new ArrayList<>(fragments)) {
                fragment.onReceiveLocalBroadcast(action, data);
            }
        });
    }

    /** Starts an activity from the application, in a new task. */
    public final void launchActivity(Class<? extends Activity> activity, Bundle extras) {
        Intent intent = new Intent(this, activity);
        if (extras != null) intent.putExtras(extras);
        // Starting from the application context, not an activity, requires the new-task flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void startFragmentInActivity(Class<? extends Fragment> fragment, Class<? extends Activity> activity, Bundle args) {
        // The intent comes from BaseActivity's builder; it needs the same new-task flag because
        // the context is the application.
        Intent intent = BaseActivity.buildFragmentIntent(this, fragment, activity, args);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    public final void finishAllActivities() {
        // finish only requests the close, so each activity leaves the list later, in its destroy
        // callback; the copy keeps those removals apart from this loop.
        for (Activity activity : new ArrayList<>(activities)) {
            activity.finish();
        }
    }

    public final boolean hasConnectedNetwork() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service or no active network both give false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
