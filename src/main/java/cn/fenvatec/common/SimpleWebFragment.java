/*
 * The file has two jobs. Static openers package an address and an optional banner id into
 * arguments and start SimpleX5WebFragment through startFragment. The page itself hosts a system
 * WebView: onCreateContentView builds it with a 3dp loading bar on top and wires the client from
 * createWebClient with the handler from createUrlHandler, then onContentViewCreated loads the
 * argument address. Back presses walk the WebView history first, and onDestroy hands the WebView
 * to AppConfig before destroying it.
 */
package cn.fenvatec.common;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.dalritec.core.base.BaseActivity;

import java.lang.ref.SoftReference;
import java.util.Map;

import unnamed.AppConfig;
import unnamed.AppWebViewClient;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * The app's web pages. The static open(...) shows an address in SimpleX5WebFragment, the page with
 * the app's JS bridge. A SimpleWebFragment itself shows the address of its argument
 * "BaseWebFragment.LoadUrl" in the system WebView, with the page title in its toolbar and a
 * loading bar; links go through createUrlHandler(), page events through createWebClient().
 */
public class SimpleWebFragment extends HostFragment<BaseFragmentPresenter> {
    /**
     * The key read by onContentViewCreated; the openers write it through buildArgs.
     */
    public static final String ARG_LOAD_URL = "BaseWebFragment.LoadUrl";
    public static final String ARG_BANNER_ID = "SimpleWebFragment.BannerId";

    public WebView webView;
    public ProgressBar loadingBar;
    public AppWebViewClient webClient;
    /**
     * Read on every progress change, so setLoadingEnabled(false) also keeps the bar hidden on
     * later loads.
     */
    public boolean loadingEnabled = true;

    // ---- openers ----

    public static void open(HostFragment<?> from, String url) {
        open(from, url, null);
    }

    /** bannerId goes to the page as its act_id (argument "SimpleWebFragment.BannerId"). */
    public static void open(HostFragment<?> from, String url, String bannerId) {
        // A null source or an empty address does nothing, and no page is started.
        if (from != null && !TextUtils.isEmpty(url)) {
            from.startFragment(SimpleX5WebFragment.class, buildArgs(url, bannerId));
        }
    }

    public static void open(BaseActivity<?> from, String url) {
        if (from != null && !TextUtils.isEmpty(url)) {
            from.startFragment(SimpleX5WebFragment.class, buildArgs(url, null));
        }
    }

    public static Bundle buildArgs(String url, String bannerId) {
        Bundle args = new Bundle();
        args.putString(ARG_LOAD_URL, url);
        // An empty banner id is left out entirely, so the page finds no ARG_BANNER_ID key at all
        // rather than an empty one.
        if (!TextUtils.isEmpty(bannerId)) args.putString(ARG_BANNER_ID, bannerId);
        return args;
    }

    // ---- the page ----

    public AppWebViewClient createWebClient() {
        return new AppWebViewClient((BaseActivity) getActivity());
    }

    public WebUrlHandler createUrlHandler() {
        return new WebUrlHandler((BaseActivity) getActivity(), this);
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frame = new FrameLayout(inflater.getContext());
        webView = new WebView(inflater.getContext());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
        loadingBar = new ProgressBar(inflater.getContext(), null, android.R.attr.progressBarStyleHorizontal);
        loadingBar.setVisibility(View.GONE);
        // The bar spans the full width at 3dp and is drawn over the top of the WebView, since both
        // sit in the same FrameLayout.
        frame.addView(loadingBar, new FrameLayout.LayoutParams(-1, dpToPx(3)));
        webClient = createWebClient();
        // A subclass may return null; then no client or URL handler is set and the WebView keeps
        // its default link handling.
        if (webClient != null) {
            webClient.urlHandler = createUrlHandler();
            webView.setWebViewClient(webClient);
        }
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                loadingBar.setProgress(progress);
                // Example: progress 40 with loading enabled shows the bar at 40, and at 100 the
                // bar hides.
                loadingBar.setVisibility(loadingEnabled && progress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                // Titles that are http(s) addresses are ignored, so the toolbar keeps its previous
                // title instead of showing a URL.
                if (rootContainer != null && !URLUtil.isNetworkUrl(title)) rootContainer.setTitle(title);
            }
        });
        return frame;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The page brings its own toolbar with a back button, because ResizeActivity hides the
        // activity's toolbar.
        showToolbar();
        setToolbarBackEnabled(true);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) loadUrl(args.getString(ARG_LOAD_URL));
    }

    @Override
    public boolean onBackPressed() {
        // Returning true tells BaseActivity.onBackPressed that the press was used, so the activity
        // stays open until the history is empty.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            AppConfig config = AppConfig.getInstance();
            // The WebView is released to AppConfig before destroy() and then cleared, so later
            // calls such as loadUrl see null and do nothing.
            if (config != null) config.releaseWebView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public final WebView getWebView() {
        return webView;
    }

    public final void loadUrl(String url) {
        if (webView != null && !TextUtils.isEmpty(url)) webView.loadUrl(url);
    }

    public final void hideToolbar() {
        if (rootContainer != null) rootContainer.setToolbarVisible(false);
    }

    /** Whether the loading bar shows while a page loads. */
    public final void setLoadingEnabled(boolean enabled) {
        loadingEnabled = enabled;
        if (!enabled && loadingBar != null) loadingBar.setVisibility(View.GONE);
    }

    /**
     * Decides where a link of the page goes: web addresses load in the page, any other scheme
     * (tel:, yl://...) goes to the app that handles it.
     */
    public static class WebUrlHandler {
        public final BaseActivity<?> activity;
        public final SoftReference<SimpleWebFragment> fragmentRef;

        public WebUrlHandler(BaseActivity activity, SimpleWebFragment fragment) {
            this.activity = activity;
            this.fragmentRef = new SoftReference<>(fragment);
        }

        /** True when the address was handled here and the WebView must not load it. */
        public boolean shouldOverrideUrlLoading(WebView view, String url, Map<String, String> headers) {
            // Empty and http(s) addresses return false so the WebView loads them itself; every
            // other address is consumed here.
            if (TextUtils.isEmpty(url) || URLUtil.isNetworkUrl(url)) return false;
            if (activity != null) {
                try {
                    // When no app handles the scheme, the exception is dropped and true is still
                    // returned, so the WebView never tries to load the address.
                    activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (ActivityNotFoundException ignored) {
                }
            }
            return true;
        }
    }
}
