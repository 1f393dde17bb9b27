package cn.fenvatec.app.wxapi;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;

/**
 * The app's link with WeChat, over the WeChat OpenSDK. Requests (share, mini program) go out
 * through sendRequest; WeChat answers by opening this activity (registered as
 * "<app package>.wxapi.WXEntryActivity"), which hands the answer to the web page attached last,
 * as a call of its script's window.onWeChatResp({type, errCode, errStr, code, extMsg}), and closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /** The app's WeChat app id, to be filled in like the other YOUR_* keys. */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static IWXAPI api;
    public static WeakReference<WebView> webViewRef;

    public static void init(Application app) {
        api = WXAPIFactory.createWXAPI(app, APP_ID, true);
        api.registerApp(APP_ID);
    }

    public static void attachWebView(WebView webView) {
        webViewRef = new WeakReference<>(webView);
    }

    public static void detachWebView(WebView webView) {
        if (webViewRef != null && webViewRef.get() == webView) webViewRef = null;
    }

    /** Opens the mini program a web page names: wx_mp_name, wx_mp_path and wx_mp_type (0 release, 1 test, 2 preview). */
    public static void handleBundle(Bundle bundle) {
        if (bundle == null || TextUtils.isEmpty(bundle.getString("wx_mp_name"))) return;
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = bundle.getString("wx_mp_name");
        req.path = bundle.getString("wx_mp_path", "");
        try {
            req.miniprogramType = Integer.parseInt(bundle.getString("wx_mp_type", ""));
        } catch (NumberFormatException e) {
            req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;
        }
        sendRequest(req);
    }

    /** False when WeChat was not set up or did not take the request. */
    public static boolean sendRequest(BaseReq req) {
        return api != null && api.sendReq(req);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (api == null || !api.handleIntent(getIntent(), this)) finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (api == null || !api.handleIntent(intent, this)) finish();
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        WebView webView = webViewRef == null ? null : webViewRef.get();
        if (webView != null) {
            try {
                JSONObject json = new JSONObject();
                json.put("type", resp.getType());
                json.put("errCode", resp.errCode);
                json.put("errStr", resp.errStr);
                if (resp instanceof SendAuth.Resp) json.put("code", ((SendAuth.Resp) resp).code);
                if (resp instanceof WXLaunchMiniProgram.Resp) json.put("extMsg", ((WXLaunchMiniProgram.Resp) resp).extMsg);
                webView.evaluateJavascript("window.onWeChatResp && window.onWeChatResp(" + json + ")", null);
            } catch (JSONException ignored) {
            }
        }
        finish();
    }
}
