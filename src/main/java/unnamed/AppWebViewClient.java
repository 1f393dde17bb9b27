package unnamed;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;

/**
 * Client of a system-WebView page (SimpleWebFragment). Navigations go to the page's URL handler;
 * a loaded page is handed to onPageLoaded, which by default makes it the page that receives the
 * results of WeChat requests (AppConfig.initWebView).
 */
public class AppWebViewClient extends WebViewClient {
    public final BaseActivity<?> activity;
    /** Set by the page; null lets the WebView load every address itself. */
    public SimpleWebFragment.WebUrlHandler urlHandler;

    public AppWebViewClient(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return urlHandler != null && urlHandler.shouldOverrideUrlLoading(view, url, null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return urlHandler != null
                && urlHandler.shouldOverrideUrlLoading(view, request.getUrl().toString(), request.getRequestHeaders());
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        onPageLoaded(view, activity, url);
    }

    public void onPageLoaded(WebView view, BaseActivity activity, String url) {
        AppConfig config = AppConfig.getInstance();
        if (config != null) config.initWebView(view);
    }
}
