/*
 * Shows a web home page inside the fragment and keeps that page in step with the fragment
 * lifecycle. After setup, the page's link clicks are handed to PresHomeViewClient, which opens
 * each URL in a new SimpleX5WebFragment, and downloads are handed to an external app. onPause and
 * onResume share the reloadOnResume flag, so coming back to the fragment reloads the page, while
 * the first resume after creation does not. A "RefreshPresHome" local broadcast also reloads the
 * page in place.
 */
package cn.fenvatec.app.consultation;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.common.SimpleX5WebFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.bridge.BaseX5WebFragment;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ActivityResultHelper;
import unnamed.AgreementUrls;
import unnamed.BaseFragmentPresenter;
import unnamed.BaseWebViewClient;
import unnamed.HostFragment;

public class PresHomeFragment extends HostFragment<BaseFragmentPresenter> implements DownloadListener {

    /**
     * Loaded once in onContentViewCreated, after appendCommonParams adds the shared parameters.
     */
    public static final String homeUrl = AgreementUrls.PRES_HOME_URL;

    /**
     * Stays null until onContentViewCreated finds it, and every later use checks for null, so a
     * layout without the view turns all web calls into no-ops.
     */
    public WebView webView;
    /**
     * Starts false, so the first resume after creation shows the page as first loaded instead of
     * reloading it.
     */
    public boolean reloadOnResume = false;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pres_home, container, false);
    }

    @Override
    public void onPause(Bundle args) {
        super.onPause(args);
        if (webView != null) {
            webView.onPause();
            webView.pauseTimers();
        }
        // Set even when webView is null; onResume clears it again in either case.
        reloadOnResume = true;
    }

    @Override
    public void onReceiveLocalBroadcast(String action, Bundle args) {
        if ("RefreshPresHome".equals(action)) {
            if (webView != null) {
                webView.reload();
            }
        }
    }

    @Override
    public void onResume(Bundle args) {
        super.onResume(args);
        if (webView != null) {
            // Undoes onPause in reverse order: timers first, then the view, and only then the
            // optional reload.
            webView.resumeTimers();
            webView.onResume();
            if (reloadOnResume) {
                webView.reload();
            }
        }
        // Cleared after each resume, so a second resume without a pause in between does not
        // reload.
        reloadOnResume = false;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        webView = (WebView) findView(cn.fenvatec.common.R.id.web_view);
        if (webView != null) {
            webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            webView.setDownloadListener(this);
            // Takes these named JavaScript interfaces off the view so page scripts cannot call
            // them.
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
            WebSettings settings = webView.getSettings();
            if (settings != null) {
                settings.setJavaScriptEnabled(true);
                settings.setGeolocationEnabled(true);
                settings.setDomStorageEnabled(true);
                settings.setAllowFileAccess(true);
                settings.setAppCacheEnabled(true);
                settings.setAllowContentAccess(true);
                settings.setLightTouchEnabled(true);
                settings.setDatabaseEnabled(true);
                settings.setNeedInitialFocus(true);
                settings.setJavaScriptCanOpenWindowsAutomatically(true);
                settings.setLoadWithOverviewMode(true);
                settings.setUseWideViewPort(true);
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                settings.setDisplayZoomControls(false);
            }
            // Both clients cast the host activity to BaseActivity, so this fragment must sit in a
            // BaseActivity or the cast throws ClassCastException.
            webView.setWebViewClient(new PresHomeViewClient((BaseActivity) getActivity(), this));
            webView.setWebChromeClient(new PresHomeChromeClient((BaseActivity) getActivity()));
            webView.loadUrl(SimpleX5WebFragment.appendCommonParams(homeUrl, ""));
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            // Destroyed before super.onDestroy, while the fragment is still in place.
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDownloadStart(final String url, final String userAgent, final String contentDisposition, final String mimetype, final long contentLength) {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No installed app can handle this download.
        }
    }

    // Opens every link of the home page in a new web fragment
    public static class PresHomeViewClient extends BaseWebViewClient {

        /**
         * Held softly so the client does not keep the fragment alive; once the reference is
         * cleared, links fall back to the superclass handling.
         */
        public SoftReference<HostFragment> fragmentRef;

        public PresHomeViewClient(BaseActivity activity, HostFragment fragment) {
            super(activity);
            fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url, Map<String, String> headers) {
            HostFragment fragment = null;
            if (fragmentRef != null) {
                fragment = fragmentRef.get();
            }
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("BaseWebFragment.LoadUrl", url);
                List<String> extraHeaders = BaseX5WebFragment.toHeaderList(headers);
                if (extraHeaders != null && extraHeaders.size() > 0) {
                    bundle.putStringArrayList("BaseWebFragment.ExtraHeaders", new ArrayList<>(extraHeaders));
                }
                fragment.startFragment(SimpleX5WebFragment.class, bundle);
                return true;
            } else {
                return super.shouldOverrideUrlLoading(view, url, headers);
            }
        }
    }

    /**
     * Passes the activity to ActivityResultHelper and does nothing when a page finishes loading.
     */
    public static class PresHomeChromeClient extends ActivityResultHelper {
        public PresHomeChromeClient(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onPageLoadFinished(WebView view, BaseActivity activity, String url) {
        }

    }
}
