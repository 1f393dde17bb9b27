/*
 * Activity base that wraps whatever setContentView receives in a lazily made RootContainer holding
 * the toolbar. In onCreate it applies the window and status bar colors, and it watches network and
 * soft keyboard changes to call hooks that subclasses can override. Back presses and permission
 * answers go to the HostFragment pages first. Pages open through buildFragmentIntent in a host
 * activity, by default ResizeActivity. As a DownloadRequest it names its API requests with a
 * stable per-instance id.
 */
package com.dalritec.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Map;

import cn.fenvatec.common.ResizeActivity;
import unnamed.ApiManager;
import unnamed.AppUtils;
import unnamed.DownloadRequest;
import unnamed.FragmentConfig;
import unnamed.HostFragment;
import unnamed.ResponseCallback;
import unnamed.ToolbarMenuListener;

/**
 * Activity base: the content sits in a RootContainer under a toolbar (hidden with
 * ToolbarType.HIDE); the activity owns the API requests it makes and gets app events.
 */
public abstract class BaseActivity<P extends FragmentConfig> extends AppCompatActivity
        implements DownloadRequest, ToolbarMenuListener {
    public enum ToolbarType {
        DEFAULT, HIDE
    }

    /**
     * Stored even before the RootContainer exists, so getRootContainer applies it when it first
     * builds the container.
     */
    public ToolbarType toolbarType = ToolbarType.DEFAULT;
    public RootContainer rootContainer;
    public Dialog loadDialog;
    public String requestId;
    public boolean keyboardOpened;
    /**
     * Starts as true and is reset in onCreate; the receiver compares each broadcast against it to
     * spot a change.
     */
    public boolean networkConnected = true;

    public final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean connected = hasConnectedNetwork();
            int type = intent.getIntExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, -1);
            // Only the change from no network to a network asks for a refresh.
            if (connected && !networkConnected && checkRefreshAfterNetworkConnected(type)) {
                onRefreshAfterNetworkConnected(type);
            }
            // This is updated on every broadcast, whatever the hooks returned, so the next
            // broadcast compares with the current state. Example: while offline, a connected
            // broadcast with the check returning true calls onRefreshAfterNetworkConnected once; a
            // second connected broadcast then does nothing.
            networkConnected = connected;
        }
    };

    /** Builds the intent that opens a page in a host activity (see ResizeActivity). */
    public static Intent buildFragmentIntent(Context context, Class<? extends Fragment> fragment,
                                             Class<? extends Activity> activity, Bundle args) {
        Intent intent = new Intent(context, activity);
        intent.putExtra(HostFragment.EXTRA_FRAGMENT, fragment.getName());
        // Without args no EXTRA_ARGUMENTS extra is put, so a host such as ResizeActivity passes
        // null to setArguments.
        if (args != null) intent.putExtra(HostFragment.EXTRA_ARGUMENTS, args);
        return intent;
    }

    public static void showToast(Context context, String message) {
        // Null or empty messages are dropped. The application context lets the toast outlive the
        // calling screen.
        if (message != null && message.length() > 0) {
            Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs after super.onCreate and before any subclass content, so an override of
        // giveWindowColor, such as the black player screen's, applies at once.
        getWindow().setBackgroundDrawable(new ColorDrawable(giveWindowColor()));
        setStatusBarColor(giveStatusBarColor());
        fullWindow();
        networkConnected = hasConnectedNetwork();
        // Paired with unregisterReceiver in onDestroy. networkConnected is read first, so the
        // first broadcast triggers a refresh only if the state went from disconnected to
        // connected.
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(networkReceiver);
        // Closes the loading dialog so it does not outlive the activity's window.
        closeSimpleLoadDialog();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The extras are read again on each call; a null Bundle arrives when the intent has none.
        onResume(getIntent().getExtras());
    }

    @Override
    public void onPause() {
        super.onPause();
        onPause(getIntent().getExtras());
    }

    /** The intent's extras, on every resume and pause. */
    public void onResume(Bundle extras) {
    }

    public void onPause(Bundle extras) {
    }

    /** Lays the window out under the system bars; pages that draw full screen override it. */
    public void fullWindow() {
    }

    public int giveStatusBarColor() {
        return BaseApplication.getInstance().getStatusBarColor();
    }

    public int giveWindowColor() {
        return Color.WHITE;
    }

    /** Whether the page may be closed by a swipe from its edge. */
    public boolean checkSldeable() {
        return true;
    }

    public void onKeyboardOpened() {
    }

    public void onKeyboardClosed() {
    }

    /** True when the page wants a refresh now that a network of this type is connected. */
    public boolean checkRefreshAfterNetworkConnected(int networkType) {
        return false;
    }

    public void onRefreshAfterNetworkConnected(int networkType) {
    }

    /** An app event sent by sendLocalBroadcast anywhere in the app. */
    public void onReceiveLocalBroadcast(String action, Bundle data) {
    }

    @Override
    public void onMenuItemClick(int groupId, int itemId) {
    }

    public final void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    public final void setToolbarType(ToolbarType type) {
        toolbarType = type;
        if (rootContainer != null) rootContainer.setToolbarVisible(type != ToolbarType.HIDE);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(getLayoutInflater().inflate(layoutResID, getRootContainer().getContentContainer(), false));
    }

    @Override
    public void setContentView(View view) {
        RootContainer root = getRootContainer();
        root.setContent(view);
        super.setContentView(root);
        // The content shrinks by more than a quarter of the window when the soft keyboard opens.
        root.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
            int full = root.getRootView().getHeight();
            // Example: with a root view of 2000 px and a root of 1400 px, the 600 px gap is over
            // 500, so the keyboard counts as open; at 1900 px the 100 px gap is under the quarter.
            // The full > 0 check skips layout passes before measurement.
            boolean opened = full > 0 && full - root.getHeight() > full / 4;
            // The hooks fire only on a change, not on every layout pass.
            if (opened != keyboardOpened) {
                keyboardOpened = opened;
                if (opened) onKeyboardOpened(); else onKeyboardClosed();
            }
        });
    }

    public final RootContainer getRootContainer() {
        // Built on first use, by setContentView or any toolbar setter. It starts with the
        // activity's title and a back button wired to onBackPressed, and the toolbar shows unless
        // toolbarType is HIDE.
        if (rootContainer == null) {
            rootContainer = new RootContainer(this);
            rootContainer.setTitle(getTitle());
            rootContainer.setBackVisible(true);
            rootContainer.setBackAction(this::onBackPressed);
            rootContainer.setMenuListener(this);
            rootContainer.setToolbarVisible(toolbarType != ToolbarType.HIDE);
        }
        return rootContainer;
    }

    public final void setToolbarBackground(Drawable background) {
        getRootContainer().setToolbarBackground(background);
    }

    public final void setToolbarMenu(int menuRes) {
        getRootContainer().setMenu(menuRes);
    }

    @Override
    public void onBackPressed() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            // Only visible HostFragment pages are asked, in the order the manager lists them, and
            // the first that returns true ends the press.
            if (fragment instanceof HostFragment && fragment.isVisible() && ((HostFragment<?>) fragment).onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    /** Answers to what the activity itself asked for go to its pages' onPermissionResult. */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof HostFragment) {
                // Walks up to the shorter of the two arrays and reports each permission, granted
                // or not, to every HostFragment, visible or not.
                for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                    ((HostFragment<?>) fragment).onPermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
                }
            }
        }
    }

    // ---- pages ----

    public final void startFragment(Class<? extends Fragment> fragment, Bundle args) {
        // Each page opened this way gets its own ResizeActivity, with args as the page's
        // arguments.
        startFragmentInActivity(fragment, ResizeActivity.class, args);
    }

    public final void startFragmentInActivity(Class<? extends Fragment> fragment, Class<? extends Activity> activity) {
        startFragmentInActivity(fragment, activity, null);
    }

    public final void startFragmentInActivity(Class<? extends Fragment> fragment, Class<? extends Activity> activity, Bundle args) {
        startActivity(buildFragmentIntent(this, fragment, activity, args));
    }

    public final void showDialogFragment(DialogFragment dialog) {
        if (!isFinishing()) {
            // Skipped while the activity is finishing. The class's simple name is the tag, so two
            // dialogs of one class share a tag.
            dialog.show(getSupportFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    // ---- messages ----

    public final void showToast(String message) {
        showToast(this, message);
    }

    public final void showSimpleLoadDialog() {
        // Made once and reused. It cannot be cancelled by back or by an outside tap, so
        // closeSimpleLoadDialog must end it.
        if (loadDialog == null) {
            loadDialog = new Dialog(this);
            loadDialog.setContentView(new ProgressBar(this));
            loadDialog.setCancelable(false);
            loadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Calling this again while the dialog shows does nothing, so calls do not stack.
        if (!loadDialog.isShowing() && !isFinishing()) loadDialog.show();
    }

    public final void closeSimpleLoadDialog() {
        if (loadDialog != null && loadDialog.isShowing()) loadDialog.dismiss();
    }

    /** One button; onCancel runs when the dialog is cancelled instead. */
    public final void showConfirmDialog(CharSequence message, String button, final Runnable action, final Runnable onCancel) {
        // Does nothing on a finishing activity. A null action just closes the dialog on tap.
        if (isFinishing()) return;
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton(button, (d, w) -> { if (action != null) action.run(); })
                .setOnCancelListener(d -> { if (onCancel != null) onCancel.run(); })
                .show();
    }

    /**
     * button1 is the negative button and button2 the positive one; onDismiss runs after either
     * button and after a cancel.
     */
    public final void showConfirmDialog(CharSequence message, String button1, String button2, final Runnable action1,
                                        final Runnable action2, DialogInterface.OnDismissListener onDismiss) {
        if (isFinishing()) return;
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setNegativeButton(button1, (d, w) -> { if (action1 != null) action1.run(); })
                .setPositiveButton(button2, (d, w) -> { if (action2 != null) action2.run(); })
                .setOnDismissListener(onDismiss)
                .show();
    }

    public final void trackEvent(String eventId) {
        AppUtils.log("Analytics", eventId);
    }

    public final void sendLocalBroadcast(String action, Bundle data) {
        BaseApplication.getInstance().sendLocalBroadcast(action, data);
    }

    public final boolean hasConnectedNetwork() {
        return BaseApplication.getInstance().hasConnectedNetwork();
    }

    public final <T> void request(Class<?> api, String method, Map<String, String> params, ResponseCallback<T> callback) {
        ApiManager.getInstance().request(this, api, method, params, callback);
    }

    // ---- DownloadRequest: the activity owns its requests until it is destroyed ----

    @Override
    public boolean questionerResponsable() {
        // isDestroyed turns true after onDestroy, and from then on both methods answer false.
        return !isDestroyed();
    }

    @Override
    public boolean responseCallbackable() {
        return !isDestroyed();
    }

    @Override
    public String giveRequestId() {
        if (requestId == null) {
            // Example: class com.example.MainActivity with identity hash 12345 gives
            // "com.example.MainActivity-12345". It is built once and stays the same for this
            // instance.
            requestId = getClass().getName() + "-" + System.identityHashCode(this);
        }
        return requestId;
    }

    @Override
    public void onQuestionerResponseSuccess() {
    }

    @Override
    public void onQuestionerError(int errno, String error) {
    }

    // ---- toolbar title, back and bottom line: the same jobs and names as HostFragment's ----

    public final void setToolbarTitle(CharSequence title) {
        // Creates the RootContainer if needed, so a title set before setContentView is kept.
        getRootContainer().setTitle(title);
    }

    public final void setToolbarTitle(int titleRes) {
        setToolbarTitle(getString(titleRes));
    }

    public final void setToolbarBackEnabled(boolean enabled) {
        getRootContainer().setBackVisible(enabled);
    }

    public final void setToolbarBottomLineVisible(boolean visible) {
        getRootContainer().setBottomLineVisible(visible);
    }
}
