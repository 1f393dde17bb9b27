/*
 * Shows the service-agreement and privacy prompt as an HTML page built in code, inside an
 * auto-height web fragment with the toolbar hidden and its back action off. onContentViewCreated
 * builds the page and loads it; the page holds two links taken from AgreementUrls. A tapped link
 * goes to PolicyUrlHandler, which opens it in a new SimpleWebFragment instead of navigating inside
 * the prompt. createWebClient and createUrlHandler supply the two nested helper classes, and the
 * web client is also kept in the inherited webClient field.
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
 * 隐私政策内容界面
 */
public class UCPopPolicyFragment extends AutoHeightWebFragment {
    @Override
    public AppWebViewClient createWebClient() {
        // The client is kept in the inherited webClient field as well as returned, so the field
        // and the caller hold the same PolicyWebClient instance.
        webClient = new PolicyWebClient((BaseActivity) getActivity());
        return webClient;
    }

    @Override
    public SimpleWebFragment.WebUrlHandler createUrlHandler() {
        // Passing this gives the handler its fragmentRef, which it uses to start a new fragment
        // when a link is tapped.
        return new PolicyUrlHandler((BaseActivity) getActivity(), this);
    }

    @Override
    public void onContentViewCreated(View v, Bundle savedInstanceState) {
        super.onContentViewCreated(v, savedInstanceState);

        // These run after super.onContentViewCreated, so they are applied on top of the base setup
        // rather than being replaced by it.
        hideToolbar();
        setToolbarBackEnabled(false);

        // If getWebView returns null, nothing is loaded and the rest of the setup is skipped.
        WebView web = getWebView();
        if (web != null) {
            // The whole page is inline HTML. The only values spliced in are the two agreement
            // URLs, used as link targets that PolicyUrlHandler intercepts when tapped. The
            // viewport meta fixes the scale at 1.0 and turns off user zoom.
            String html = "<!DOCTYPE html>\n" +
                    "<html>\n" +
                    "<head>\n" +
                    "    <meta charset=\"UTF-8\">\n" +
                    "    <meta name=\"keywords\" content=\"\">\n" +
                    "    <meta name=\"description\" content=\"\">\n" +
                    "    <meta name=\"browsermode\" content=\"application\">\n" +
                    "    <meta name=\"layoutmode\" content=\"standard\">\n" +
                    "    <meta http-equiv=\"Cache-Control\" content=\"no-transform\">\n" +
                    "    <meta http-equiv=\"Cache-Control\" content=\"no-siteapp\">\n" +
                    "    <meta http-equiv=\"expires\" content=\"\">\n" +
                    "    <meta http-equiv=\"pragma\" content=\"no-cache\">\n" +
                    "    <meta content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" name=\"viewport\">\n" +
                    "    <title>服务协议与隐私保护</title>\n" +
                    "    <style>\n" +
                    "        body,p,h1,h2,h3,h4,h5,h6,ul,ol,li,dl,dt,dd,table,th,td,form,fieldset,legend,input,textarea,button,select{margin: 0;padding: 0; font-family: 'microsoft yahei',Verdana,Arial,Helvetica,sans-serif; font-weight:normal;-webkit-tap-highlight-color: rgba(255,255,255,0);}\n" +
                    "        body{\n" +
                    "            background:#fff; font-size:12px; line-height:1.5; color:#222;\n" +
                    "            -webkit-backface-visibility: hidden;\n" +
                    "            -webkit-text-size-adjust: none;\n" +
                    "            -moz-text-size-adjust:none;\n" +
                    "            -ms-text-size-adjust: none;\n" +
                    "            text-size-adjust: none;\n" +
                    "        }\n" +
                    "        div,ul,li,ol,dd,dl,dt,p,h1,h2,h3,h4,h5,h6,a,span,input,textarea,button,select,form{\n" +
                    "            -moz-box-sizing: border-box;\n" +
                    "            -webkit-box-sizing: border-box;\n" +
                    "            box-sizing: border-box;\n" +
                    "        }\n" +
                    "        .list-flex,.list-flex-top{display:-webkit-box; display:-webkit-flex; display:flex;}\n" +
                    "        .list-flex { -webkit-box-align:center; -webkit-align-items:center; align-items:center; }\n" +
                    "        .list-flex-top{-webkit-box-align:top; -webkit-align-items:top; align-items:top; }\n" +
                    "        .list-bd{-webkit-box-flex:1; -webkit-flex:1; flex:1; min-width:0; }\n" +
                    "\n" +
                    "        .p_text{padding: 20px; font-size: 15px; color: #333; line-height: 1.5; }\n" +
                    "        .p_text h3{font-size: 20px;text-align: center;margin: 10px 0 15px;}\n" +
                    "        .p_text>div{padding-bottom: 4px;}\n" +
                    "        .p_text>div>span{min-width: 20px;}\n" +
                    "        .p_text a{color: #43adc8;text-decoration: none;}\n" +
                    "    </style>\n" +
                    "</head>\n" +
                    "\n" +
                    "<body>\n" +
                    "<div class=\"max750\">\n" +
                    "    <section>\n" +
                    "        <div class=\"p_text\">\n" +
                    "            <h3>服务协议与隐私保护</h3>\n" +
                    "            <p>　　欢迎您使用示例应用！示例应用是样例信息服务公司开发的一款医疗科普APP，我们非常重视您的个人信息和隐私保护。为了更好地保障您的个人权益，在您使用我们的产品前，请阅读<a href=\"" + AgreementUrls.SERVICE_AGREEMENT_URL + "\">《示例应用服务协议》</a>和<a href=\"" + AgreementUrls.PRIVACY_POLICY_URL + "\">《示例应用隐私保护指引》</a>了解详细信息。</p>\n" +
                    "            <p>　　如您同意以上协议内容，请点击\"同意\"开始接受我们的服务。</p>\n" +
                    "            <br><br>\n" +
                    "        </div>\n" +
                    "    </section>\n" +
                    "</div>\n" +
                    "</body>\n" +
                    "</html>";
            // The scrollbar is 4dp wide, drawn over the content, and stays visible instead of
            // fading out.
            web.setScrollBarSize(dpToPx(4.0F));
            web.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            web.setScrollbarFadingEnabled(false);
            // The page is loaded with an explicit utf-8 encoding so the Chinese text decodes. A
            // null base URL leaves the page at about:blank.
            web.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
        }
    }

    /**
     * Sends tapped links to a new SimpleWebFragment rather than loading them in the prompt's own
     * WebView.
     */
    public static class PolicyUrlHandler extends SimpleWebFragment.WebUrlHandler {
        public PolicyUrlHandler(BaseActivity activity1, SimpleWebFragment fragment) {
            super(activity1, fragment);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url, Map<String, String> additionalHttpHeaders) {
            // A missing view or an empty URL is not handled here: false is returned and no
            // fragment is started.
            if (view == null || TextUtils.isEmpty(url)) {
                return false;
            }
            // fragmentRef is inherited and may be null or may no longer hold a host. In either
            // case there is nowhere to start the new page, so false is returned.
            HostFragment f = fragmentRef == null ? null : fragmentRef.get();
            if (f == null) {
                return false;
            }
            Bundle bundle = new Bundle();
            // The tapped URL travels to the new SimpleWebFragment in this bundle, under the
            // "BaseWebFragment.LoadUrl" key.
            bundle.putString("BaseWebFragment.LoadUrl", url);
            f.startFragment(SimpleWebFragment.class, bundle);
            // Returning true marks the URL as consumed here, so the prompt keeps showing its
            // inline page.
            return true;
        }
    }

    /**
     * Web client for the inline page. It differs from AppWebViewClient only in onPageLoaded.
     */
    public static class PolicyWebClient extends AppWebViewClient {
        public PolicyWebClient(BaseActivity activity) {
            super(activity);
        }

        /**
         * Left empty on purpose so that AppWebViewClient's page-loaded behaviour does not run
         * for the inline page.
         */
        @Override
        public void onPageLoaded(WebView view, BaseActivity activity, String url) {
            // empty
        }
    }
}
