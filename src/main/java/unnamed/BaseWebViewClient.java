package unnamed;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.bridge.BaseX5WebFragment;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.Map;

/**
 * Client of an X5 web page. Every navigation is told to the page (shouldOverrideUrl) and then goes
 * through shouldOverrideUrlLoading(view, url, headers): web addresses load in place, any other
 * scheme (tel:, yl://...) goes to the app that handles it. When a page finishes, its title becomes
 * the page's toolbar title unless the page hides it.
 */
public class BaseWebViewClient extends WebViewClient {
    public final BaseActivity<?> activity;
    /** The page this client serves, set by the page; null when the client is used on its own. */
    public BaseX5WebFragment<?> page;

    public BaseWebViewClient(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (page != null) page.shouldOverrideUrl(url);
        return shouldOverrideUrlLoading(view, url, null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (page != null) page.shouldOverrideUrl(url);
        return shouldOverrideUrlLoading(view, url, request.getRequestHeaders());
    }

    /** True when the address was handled here and the WebView must not load it. */
    public boolean shouldOverrideUrlLoading(WebView view, String url, Map<String, String> headers) {
        if (TextUtils.isEmpty(url) || URLUtil.isNetworkUrl(url)) return false;
        if (activity != null) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException ignored) {
            }
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (page != null && !page.isBannerHidden() && !TextUtils.isEmpty(view.getTitle())) {
            page.setToolbarTitle(view.getTitle());
        }
    }
}
