package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.base.RootContainer;

import java.util.Map;

import cn.fenvatec.common.ResizeActivity;

/**
 * Base of every page. A page is shown inside a host activity (ResizeActivity unless another is
 * named) or, when shown through showDialogFragment, as a dialog. Its view is a RootContainer: a
 * toolbar, hidden until showToolbar, over the content from onCreateContentView.
 */
public abstract class HostFragment<C extends FragmentConfig> extends DialogFragment
        implements DownloadRequest, ToolbarMenuListener {
    /** Argument key of the page class that a host activity shows. */
    public static final String EXTRA_FRAGMENT = "HostFragment.Class";
    /** Argument key of the page's own arguments inside the host activity's extras. */
    public static final String EXTRA_ARGUMENTS = "HostFragment.Arguments";

    public RootContainer rootContainer;
    public View contentView;
    public String requestId;

    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    /**
     * Runs once the whole view is set up, subclass views included (BaseSimpleFragment's list).
     */
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
    }

    /** The arguments of the page, on every resume and pause. */
    public void onResume(Bundle args) {
    }

    public void onPause(Bundle args) {
    }

    /** True when the page handled Back itself. */
    public boolean onBackPressed() {
        return false;
    }

    /** An app event sent by sendLocalBroadcast anywhere in the app. */
    public void onReceiveLocalBroadcast(String action, Bundle data) {
    }

    @Override
    public void onMenuItemClick(int groupId, int itemId) {
    }

    public void onPermissionResult(String permission, boolean granted) {
    }

    /** Reloads the page's content; flags say which part. */
    public void onReload(int flags) {
    }

    /** Reloads the page's list from its first page. */
    public void onRefreshData() {
    }

    /** Whether the toolbar menu's item at this position can be clicked (asked by setToolbarMenu). */
    public boolean isToolbarMenuEnabled(int position) {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootContainer = new RootContainer(inflater.getContext());
        rootContainer.setToolbarVisible(false);
        rootContainer.setMenuListener(this);
        rootContainer.setBackAction(this::onToolbarBack);
        contentView = onCreateContentView(inflater, rootContainer.getContentContainer(), savedInstanceState);
        if (contentView != null) {
            rootContainer.setContent(contentView);
        }
        return rootContainer;
    }

    /**
     * A page that builds its own view from a layout rooted at a RootContainer (BaseSimpleFragment,
     * BaseCategoryFragment) gets the same toolbar as one built by onCreateView above.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (view instanceof RootContainer && view != rootContainer) {
            rootContainer = (RootContainer) view;
            rootContainer.setToolbarVisible(false);
            rootContainer.setMenuListener(this);
            rootContainer.setBackAction(this::onToolbarBack);
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        onContentViewCreated(contentView != null ? contentView : getView(), savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().register(this);
    }

    @Override
    public void onDestroy() {
        BaseApplication.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        onResume(getArguments());
    }

    @Override
    public void onPause() {
        super.onPause();
        onPause(getArguments());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            onPermissionResult(permissions[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
    }

    public void onToolbarBack() {
        if (!onBackPressed()) {
            finish();
        }
    }

    /** The content view's descendant with this id, or null. */
    @SuppressWarnings("unchecked")
    public <T extends View> T findView(int id) {
        View root = getView();
        return root == null ? null : (T) root.findViewById(id);
    }

    // ---- toolbar ----

    public final void showToolbar() {
        if (rootContainer != null) rootContainer.setToolbarVisible(true);
    }

    public final void setToolbarTitle(CharSequence title) {
        showToolbar();
        if (rootContainer != null) rootContainer.setTitle(title);
    }

    public final void setToolbarTitle(int titleRes) {
        setToolbarTitle(getResString(titleRes));
    }

    public final void setToolbarBackEnabled(boolean enabled) {
        if (rootContainer != null) rootContainer.setBackVisible(enabled);
    }

    public final void setToolbarBottomLineVisible(boolean visible) {
        if (rootContainer != null) rootContainer.setBottomLineVisible(visible);
    }

    public final void setToolbarMenu(int menuRes) {
        if (rootContainer == null) return;
        rootContainer.setMenu(menuRes);
        android.view.Menu menu = rootContainer.getToolbar().getMenu();
        for (int i = 0; i < menu.size(); i++) menu.getItem(i).setEnabled(isToolbarMenuEnabled(i));
    }

    public final ViewGroup getToolbarContainer() {
        return rootContainer == null ? null : rootContainer.getToolbar();
    }

    /** A view at the right end of the toolbar, in place of the menu. */
    public final void setToolbarRightView(View view) {
        if (rootContainer != null) rootContainer.setRightView(view);
    }

    /** A view filling the toolbar between the back icon and the menu, in place of the title. */
    public final void setToolbarCustomView(View view) {
        if (rootContainer != null) rootContainer.setCustomView(view);
    }

    // ---- pages ----

    public final void startFragment(Class<? extends Fragment> fragment) {
        startFragment(fragment, null);
    }

    /** Opens the page in a new ResizeActivity. */
    public final void startFragment(Class<? extends Fragment> fragment, Bundle args) {
        startFragmentInActivity(fragment, ResizeActivity.class, args);
    }

    public final void startFragmentInActivity(Class<? extends Fragment> fragment, Class<? extends Activity> activity) {
        startFragmentInActivity(fragment, activity, null);
    }

    public final void startFragmentInActivity(Class<? extends Fragment> fragment, Class<? extends Activity> activity, Bundle args) {
        Activity host = getActivity();
        if (host != null) {
            host.startActivity(BaseActivity.buildFragmentIntent(host, fragment, activity, args));
        }
    }

    /** Opens the page in a ResizeActivity; its result comes back to onActivityResult. */
    public final void startFragmentForResult(Class<? extends Fragment> fragment, int requestCode) {
        Activity host = getActivity();
        if (host != null) {
            startActivityForResult(BaseActivity.buildFragmentIntent(host, fragment, ResizeActivity.class, null), requestCode);
        }
    }

    /** Shows a dialog page (or any DialogFragment) over this page. */
    public final void showDialogFragment(DialogFragment dialog) {
        if (isAdded()) {
            dialog.show(getChildFragmentManager(), dialog.getClass().getSimpleName());
        }
    }

    /** Closes the page: a dialog is dismissed, a page closes its host activity. */
    public void finish() {
        if (getShowsDialog()) {
            dismissAllowingStateLoss();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    // ---- messages ----

    public final String getResString(int resId, Object... formatArgs) {
        return BaseApplication.getInstance().getString(resId, formatArgs);
    }

    public final int dpToPx(float dp) {
        return (int) (dp * BaseApplication.getInstance().getResources().getDisplayMetrics().density + 0.5f);
    }

    public final void showToast(String message) {
        BaseActivity.showToast(BaseApplication.getInstance(), message);
    }

    public final void showSimpleLoadDialog() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity<?>) getActivity()).showSimpleLoadDialog();
    }

    public final void closeSimpleLoadDialog() {
        if (getActivity() instanceof BaseActivity) ((BaseActivity<?>) getActivity()).closeSimpleLoadDialog();
    }

    public final void showConfirmDialog(CharSequence message, String button, Runnable action, Runnable onCancel) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).showConfirmDialog(message, button, action, onCancel);
        }
    }

    public final void showConfirmDialog(CharSequence message, String button1, String button2, Runnable action1,
                                        Runnable action2, DialogInterface.OnDismissListener onDismiss) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity<?>) getActivity()).showConfirmDialog(message, button1, button2, action1, action2, onDismiss);
        }
    }

    public final void trackEvent(String eventId) {
        trackEvent(eventId, null);
    }

    public final void trackEvent(String eventId, Map<String, String> params) {
        AppUtils.log("Analytics", eventId + (params == null ? "" : " " + params));
    }

    public final void sendLocalBroadcast(String action, Bundle data) {
        BaseApplication.getInstance().sendLocalBroadcast(action, data);
    }

    public final boolean hasConnectedNetwork() {
        return BaseApplication.getInstance().hasConnectedNetwork();
    }

    /** Runs the named API method with this page as the owner of the request. */
    public final <T> void request(Class<?> api, String method, Map<String, String> params, ResponseCallback<T> callback) {
        ApiManager.getInstance().request(this, api, method, params, callback);
    }

    // ---- DownloadRequest: the page owns its requests while it is attached ----

    @Override
    public boolean questionerResponsable() {
        return isAdded();
    }

    @Override
    public boolean responseCallbackable() {
        return isAdded() && !isDetached();
    }

    @Override
    public String giveRequestId() {
        if (requestId == null) {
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

    // ---- toolbar, loading and tips, as the workstation pages use them ----

    /** HIDE hides the page's own toolbar, DEFAULT shows it. */
    public final void setToolbarType(BaseActivity.ToolbarType type) {
        if (rootContainer != null) rootContainer.setToolbarVisible(type != BaseActivity.ToolbarType.HIDE);
    }

    /** Closes the loading dialog after the delay (at once when the page has no view). */
    public final void closeSimpleLoadDialog(long delayMillis) {
        View view = getView();
        if (view == null) {
            closeSimpleLoadDialog();
        } else {
            view.postDelayed(this::closeSimpleLoadDialog, delayMillis);
        }
    }

    /** The page's views are all in place: its toolbar is laid out again with what was set on it. */
    public final void completeSetup() {
        if (rootContainer != null) rootContainer.requestLayout();
    }

    /** Shows the tip as a toast, then runs the action. */
    public final void showToast(String message, Runnable then) {
        showToast(message);
        if (then != null) then.run();
    }
}
