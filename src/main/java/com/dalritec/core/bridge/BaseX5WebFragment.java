package com.dalritec.core.bridge;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;

import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActivityResultHelper;
import unnamed.BaseWebViewClient;
import unnamed.FragmentConfig;
import unnamed.HostFragment;

/**
 * A page that shows a web address in a Tencent X5 WebView (the system WebView where the X5 core is
 * absent). Arguments: "BaseWebFragment.LoadUrl", the address, and "BaseWebFragment.ExtraHeaders",
 * request headers as "Name: value" lines. Each address goes through processUrl before it loads.
 * The page's script calls the app through the object named getAppName():
 * {@code YLApp.callHandler("share", "{...}")} runs the handler registered under that name, on the
 * main thread, with the name and the data string.
 */
public abstract class BaseX5WebFragment<P extends FragmentConfig> extends HostFragment<P> {
    public static final String ARG_LOAD_URL = "BaseWebFragment.LoadUrl";
    public static final String ARG_EXTRA_HEADERS = "BaseWebFragment.ExtraHeaders";

    /** A handler of one call from the page's script. */
    public interface BridgeHandler {
        void handle(String name, String data);
    }

    public WebView webView;
    public BaseWebViewClient webClient;
    public ActivityResultHelper chromeClient;
    public final Map<String, BridgeHandler> handlers = new HashMap<>();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract BaseWebViewClient createWebClient();

    public abstract ActivityResultHelper createHelper();

    /** The name under which the page's script finds the app's bridge object. */
    public abstract String getAppName();

    /** True when the page's title is not shown in the toolbar. */
    public abstract boolean isBannerHidden();

    /** Told of every address the page navigates to, before it loads. */
    public void shouldOverrideUrl(String url) {
    }

    /** The address actually loaded for the given one. */
    public String processUrl(String url) {
        return url;
    }

    /** Runs as the page is destroyed, before its WebView goes. */
    public void onPreDestroy(Bundle args) {
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        webView = new WebView(inflater.getContext());
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
        }
        webClient = createWebClient();
        if (webClient != null) {
            webClient.page = this;
            webView.setWebViewClient(webClient);
        }
        chromeClient = createHelper();
        if (chromeClient != null) {
            chromeClient.page = this;
            webView.setWebChromeClient(chromeClient);
        }
        webView.addJavascriptInterface(new Bridge(), getAppName());
        return webView;
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        if (args != null) loadUrl(args.getString(ARG_LOAD_URL));
    }

    @Override
    public void onDestroy() {
        onPreDestroy(getArguments());
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    public final WebView getWebView() {
        return webView;
    }

    public final void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    /** Loads the address (after processUrl) with the page's extra headers; an empty one is ignored. */
    public final void loadUrl(String url) {
        if (webView == null || TextUtils.isEmpty(url)) return;
        Map<String, String> headers = new HashMap<>();
        Bundle args = getArguments();
        List<String> lines = args == null ? null : args.getStringArrayList(ARG_EXTRA_HEADERS);
        if (lines != null) {
            for (String line : lines) {
                int colon = line.indexOf(':');
                if (colon > 0) headers.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
            }
        }
        webView.loadUrl(processUrl(url), headers);
    }

    public final void reload() {
        if (webView != null) webView.reload();
    }

    /** Goes one page back in the WebView; false when there is no page to go back to. */
    public final boolean goBackInWebView() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /** Back closes full-screen video first; true when it did. */
    public boolean interceptBackPressed() {
        return chromeClient != null && chromeClient.hideCustomView();
    }

    /** Shows the dialog over the page; onDismiss runs once the dialog is gone. */
    public final void showDialogFragmentWithDismiss(final DialogFragment dialog, final DialogInterface.OnDismissListener onDismiss) {
        dialog.getLifecycle().addObserver((LifecycleEventObserver) (owner, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY && onDismiss != null) onDismiss.onDismiss(dialog.getDialog());
        });
        showDialogFragment(dialog);
    }

    /** The headers as "Name: value" lines, the form of the ExtraHeaders argument. */
    public static List<String> toHeaderList(Map<String, String> headers) {
        List<String> lines = new ArrayList<>();
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                lines.add(header.getKey() + ": " + header.getValue());
            }
        }
        return lines;
    }

    /** The object the page's script calls. */
    public final class Bridge {
        @JavascriptInterface
        public void callHandler(final String name, final String data) {
            mainHandler.post(() -> {
                BridgeHandler handler = handlers.get(name);
                if (handler != null && isAdded()) handler.handle(name, data);
            });
        }
    }
}
