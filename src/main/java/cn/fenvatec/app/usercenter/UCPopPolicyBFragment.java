/*
 * Loads the privacy policy page into an auto-height web view with no toolbar and no loading
 * indicator. Any link the page navigates to opens in a new SimpleWebFragment instead of loading in
 * place. Both the web client and the URL handler are nested classes built from the host activity.
 */
package cn.fenvatec.app.usercenter;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import cn.fenvatec.app.base.AutoHeightWebFragment;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;

import java.util.Map;

import unnamed.AgreementUrls;
import unnamed.AppWebViewClient;
import unnamed.HostFragment;

/**
 * 用户中心-隐私政策弹窗B版Fragment
 */
public class UCPopPolicyBFragment extends AutoHeightWebFragment {

    @Override
    public AppWebViewClient createWebClient() {
        // Stored in the inherited webClient field as well as returned.
        webClient = new PolicyWebViewClient((BaseActivity) getActivity());
        return webClient;
    }

    @Override
    public SimpleWebFragment.WebUrlHandler createUrlHandler() {
        return new PolicyUrlHandler((BaseActivity) getActivity(), this);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        hideToolbar();
        setLoadingEnabled(false);

        // A fixed query suffix is appended to the policy address.
        loadUrl(AgreementUrls.POLICY_URL + "?ysxy_id");
    }

    public static class PolicyWebViewClient extends AppWebViewClient {

        public PolicyWebViewClient(BaseActivity ba) {
            super(ba);
        }

        /**
         * Overrides the base page-loaded handling with nothing.
         */
        @Override
        public void onPageLoaded(WebView wv, BaseActivity ba, String url) {
            // 不处理
        }
    }

    public static class PolicyUrlHandler extends SimpleWebFragment.WebUrlHandler {

        public PolicyUrlHandler(BaseActivity ba, SimpleWebFragment fg) {
            super(ba, fg);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView wv, String url, Map<String, String> headers) {
            // Returning false lets the WebView load the URL itself, which happens for a null view,
            // an empty URL or a fragment reference that is missing or cleared.
            if (wv == null) return false;
            if (TextUtils.isEmpty(url)) return false;

            final HostFragment fg = (fragmentRef == null ? null : fragmentRef.get());
            if (fg == null) return false;

            Bundle b = new Bundle();
            b.putString("BaseWebFragment.LoadUrl", url);
            // The URL is passed under "BaseWebFragment.LoadUrl"; returning true stops the policy
            // page from navigating away.
            fg.startFragment(SimpleWebFragment.class, b);
            return true;
        }
    }
}
