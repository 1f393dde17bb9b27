/*
 * The web page fragment for the terms and privacy page hosted by UCUserPolicyActivity. It installs
 * a web client whose page-loaded callback does nothing and hides the toolbar back button. It also
 * gives the WebView a permanently visible 4 dp scrollbar drawn over the content.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import cn.fenvatec.app.base.AutoHeightWebFragment;

import com.dalritec.core.base.BaseActivity;

import unnamed.AppWebViewClient;

/**
 * 用户协议和隐私政策
 */
public class UCUserPolicyFragment extends AutoHeightWebFragment {

    public static class PolicyWebViewHandler extends AppWebViewClient {
        public PolicyWebViewHandler(BaseActivity activity) {
            super(activity);
        }

        @Override
        public void onPageLoaded(WebView view, BaseActivity activity, String url) {
            // Empty
        }
    }

    @Override
    public AppWebViewClient createWebClient() {
        // Stores the client in the inherited webClient field as well as returning it. The host
        // activity must be a BaseActivity, or the cast throws.
        return webClient = new PolicyWebViewHandler((BaseActivity) getActivity());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setWebViewBackground();
        setToolbarBackEnabled(false);
        WebView webView = getWebView();
        if (webView != null) {
            webView.setScrollBarSize(dpToPx(4.0F));
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            // With fading disabled, the scrollbar stays on screen as a constant hint that the page
            // scrolls.
            webView.setScrollbarFadingEnabled(false);
        }
    }

}
