/*
 * Hosts a web page in an X5 WebView and connects it to the app. When the view is created, the
 * fragment sets up the WebView, registers named JavaScript bridge handlers, and reads whether to
 * refresh the user status on exit. Page URLs get common query parameters before loading. The
 * nested client forwards page start and finish events back into the fragment, which tracks the
 * content height. Bridge handlers parse JSON payloads and hand bundles to the AppConfig singleton
 * or start intents. Auth pages report completion to other instances through local broadcasts such
 * as "AuthFinish", which those instances answer by reloading or finishing.
 */
package cn.fenvatec.common;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.fenvatec.common.result.ShareResult;
import cn.fenvatec.common.result.YLResult;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.bridge.BaseX5WebFragment;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityResultHelper;
import unnamed.BaseWebViewClient;
import unnamed.AppUtils;
import unnamed.HostFragment;
import unnamed.BaseFragmentPresenter;
import unnamed.AppConfig;
import unnamed.AgreementUrls;

public class SimpleX5WebFragment extends BaseX5WebFragment<BaseFragmentPresenter> {

    /**
     * Assigned in createHelper; onActivityResult forwards results to it only once it is non-null.
     */
    public ActivityResultHelper resultHelper;
    /**
     * Last payload parsed by parseShareData; null after empty or malformed input, which stops
     * handleShare from opening the dialog.
     */
    public ShareResult.Share share;
    /**
     * Last non-zero content height measured when a page finished loading; stays at its previous
     * value when a measurement returns 0.
     */
    public float pageHeight = 0;
    /**
     * Set from the "UpdateUserStatusAtFinish" argument; when true, user status is refreshed on
     * back-out without web history and again in onPreDestroy.
     */
    public boolean refreshUserStatus = false;
    /**
     * Run by dismissListener when the share dialog closes; showShareDialog and each share action
     * set it to null.
     */
    public Runnable closeCallback;
    /**
     * Reads closeCallback at dismiss time rather than at creation, so whatever callback is current
     * when the dialog closes is the one that runs.
     */
    public DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if (closeCallback != null) closeCallback.run();
        }
    };

    /**
     * Holds the fragment through a SoftReference, so the client does not keep it strongly
     * reachable; once the reference is cleared, page events still reach the base client but are
     * not forwarded.
     */
    public static class FragmentWebClient extends BaseWebViewClient {
        public SoftReference<SimpleX5WebFragment> fragmentRef;
        public FragmentWebClient(BaseActivity activity, SimpleX5WebFragment fragment) {
            super(activity);
            this.fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public void onPageFinished(WebView webView, String s) {
            // The base client handles the event first; the fragment is notified afterwards, and
            // only while the reference is still set.
            super.onPageFinished(webView, s);
            SimpleX5WebFragment fragment = this.fragmentRef.get();
            if (fragment != null) fragment.onPageFinishedInternal(s);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            super.onPageStarted(webView, s, bitmap);
            SimpleX5WebFragment fragment = this.fragmentRef.get();
            if (fragment != null) fragment.onPageStartedInternal(s, bitmap);
        }
    }

    @Override
    public BaseWebViewClient createWebClient() {
        return new FragmentWebClient((BaseActivity) getActivity(), this);
    }

    @Override
    public ActivityResultHelper createHelper() {
        // The helper is kept in a field as well as returned, so onActivityResult can forward
        // results to it.
        resultHelper = new ActivityResultHelper((BaseActivity<?>) getActivity());
        return resultHelper;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showToolbar();
        setToolbarBackEnabled(true);
        final WebView webView = getWebView();
        WebSettings settings = webView.getSettings();
        if (settings != null) {
            settings.setBlockNetworkImage(false); // display image
            // LOAD_NO_CACHE makes each load go to the network instead of reusing a cached page.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            String ua = this.getUserAgentSuffix();
            String us = settings.getUserAgentString();
            // The suffix is appended after a space to the existing user agent, or used alone when
            // the WebView reports none.
            if (!TextUtils.isEmpty(us)) settings.setUserAgentString(us + " " + ua);
            else settings.setUserAgentString(ua);
        }
        // Long presses go through the hit test; returning true consumes the press only when an
        // image save dialog was shown.
        webView.setOnLongClickListener(view1 -> SimpleX5WebFragment.this.handleLongClick(webView, view1));
        Bundle args = getArguments();
        if (args != null) refreshUserStatus = args.getBoolean("UpdateUserStatusAtFinish", false);
        // Handlers are registered after the WebView is configured, each under the name the page
        // calls it by.
        registerJsHandlers();
    }

    @Override
    public void shouldOverrideUrl(String url) {
        super.shouldOverrideUrl(url);
        try {
            Uri uri = Uri.parse(url);
            String target = uri.getQueryParameter("__target__");
            // Only "__target__=browser" hands the URL to an external app with ACTION_VIEW, then
            // finishes this fragment; any exception, such as no app to handle the intent, is
            // swallowed and the page stays.
            if ("browser".equals(target)) {
                uri = Uri.parse(url);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(it);
                finish();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public String processUrl(String origin) {
        String bannerId = "";
        Bundle args = getArguments();
        if (args != null)
            bannerId = args.getString("SimpleWebFragment.BannerId", "");
        String url = appendCommonParams(origin, bannerId);
        AppUtils.log("SimpleWebFragment", "SimpleWebProcessUrl: " + url);
        return url;
    }

    @Override
    public String getAppName() {
        return "YLApp";
    }

    public String getUserAgentSuffix() {
        return "sample-android-browser";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultHelper != null) resultHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onBackPressed() {
        // Order matters: an intercepting handler wins first. A close_window marker returns false
        // without touching web history. Otherwise the result is whether the WebView could go back.
        if (interceptBackPressed()) return true;
        if (handleCloseWindowParam()) return false;
        boolean ret = goBackInWebView();
        // Refresh only when there was no web history to go back through, i.e. the page is being
        // left.
        if (!ret && refreshUserStatus) AppConfig.getInstance().refreshUserStatus();
        // Runs on every path past the close_window check, but only broadcasts when the current URL
        // is the sandbox auth page.
        sendAuthFinish();
        return ret;
    }

    @Override
    public void onReceiveLocalBroadcast(String type, Bundle bundle) {
        if ("AuthFinish".equals(type)) {
            String name = null;
            if (bundle != null) name = bundle.getString("FragmentName", "");
            String me = SimpleX5WebFragment.this.toString();
            // Skips the instance that sent the broadcast (matched by toString); a missing bundle
            // leaves name null, so the page reloads.
            if (!me.equals(name)) reload();
        } else if ("PresCommitCompleted".equals(type)) {
            finish();
        } else if ("AuthVideoCompleted".equals(type)) {
            finish();
        } else if ("AuthVideoPass".equals(type)) {
            finish();
        }
    }

    private boolean handleLongClick(WebView webView, View view) {
        WebView.HitTestResult ht = webView.getHitTestResult();
        return saveImageFromHitTest(ht);
    }

    public final boolean saveImageFromHitTest(WebView.HitTestResult result) {
        if (result == null) return false;
        int type = result.getType();
        // Only plain images and image links qualify; other hit types, or an image without a URL in
        // getExtra, leave the long press unhandled.
        if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
            String url = result.getExtra();
            if (!TextUtils.isEmpty(url)) {
                Bundle bundle = new Bundle();
                bundle.putString("ImageUrl", url);
                SaveImageFragment fragment = new SaveImageFragment();
                fragment.setArguments(bundle);
                showDialogFragment(fragment);
                return true;
            }
        }
        return false;
    }

    public final void registerJsHandlers() {
        // Each handler re-checks the name it receives, so a payload routed under another name is
        // ignored.
        registerHandler("goreturn", (s, s1) -> SimpleX5WebFragment.this.handleGoReturn(s, s1));

        registerHandler("goback", (s, s1) -> SimpleX5WebFragment.this.handleGoBack(s, s1));

        registerHandler("share", (s, s1) -> SimpleX5WebFragment.this.handleShare(s, s1));

        registerHandler("tel", (s, s1) -> SimpleX5WebFragment.this.handleTel(s, s1));

        registerHandler("refresh", (s, s1) -> SimpleX5WebFragment.this.handleRefresh(s, s1));

        registerHandler("wxlogin", (s, s1) -> SimpleX5WebFragment.this.handleWxLogin(s, s1));

        registerHandler("launchWXMiniProgram", (s, o) -> {
            if ("launchWXMiniProgram".equals(s)) {
                try {
                    JSONObject jo = new JSONObject(o);
                    String wx_mp_name = jo.optString("WXMiniName", "");
                    String wx_mp_type = jo.optString("WXMiniType", "");
                    String wx_mp_path = jo.optString("WXMiniPath", "");
                    // Only the mini program name is required; type and path are forwarded even
                    // when empty. Bad JSON is ignored.
                    if (!TextUtils.isEmpty(wx_mp_name)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("wx_mp_name", wx_mp_name);
                        bundle.putString("wx_mp_type", wx_mp_type);
                        bundle.putString("wx_mp_path", wx_mp_path);
                        AppConfig.getInstance().handleIntent(bundle);
                    }
                } catch (Exception ignored) {
                }
            }
        });

        registerHandler("authentication", (s, o) -> SimpleX5WebFragment.this.handleAuthentication(s, o));

        registerHandler("authen_video", (s, o) -> SimpleX5WebFragment.this.handleAuthenVideo(s, o));

        registerHandler("index", (s, o) -> SimpleX5WebFragment.this.handleIndex(s, o));

        registerHandler("change_prescription", (s, o) -> SimpleX5WebFragment.this.handleChangePrescription(s, o));

        registerHandler("historyorderlist", (s, o) -> SimpleX5WebFragment.this.handleHistoryOrderList(s, o));

        registerHandler("login", (s, o) -> {
            if ("login".equals(s)) {
                try {
                    JSONObject jo = new JSONObject(o);
                    // A missing token is forwarded as an empty string rather than skipped.
                    String token = jo.optString("token", "");
                    Bundle bundle = new Bundle();
                    bundle.putString("token", token);
                    AppConfig.getInstance().onShareSuccess(SimpleX5WebFragment.this, bundle);
                } catch (Exception ignored) {
                }
            }
        });

        registerHandler("logout", (s, o) -> {
            if ("logout".equals(s)) {
                try {
                    JSONObject jo = new JSONObject(o);
                    String type = jo.optString("type", "");
                    Bundle bundle = new Bundle();
                    bundle.putString("type", type);
                    AppConfig.getInstance().onShareFail(SimpleX5WebFragment.this, bundle);
                } catch (Exception ignored) {
                }
            }
        });

        registerHandler("gohome", (s, o) -> {
            if ("gohome".equals(s)) {
                try {
                    // No payload is read; the call receives a null bundle.
                    Bundle bundle = null;
                    AppConfig.getInstance().onSdkRequest(SimpleX5WebFragment.this, bundle);
                } catch (Exception ignored) {
                }
            }
        });

        registerHandler("gousercenter", (s, o) -> {
            if ("gousercenter".equals(s)) {
                try {
                    Bundle bundle = null;
                    AppConfig.getInstance().onShareCancel(SimpleX5WebFragment.this, bundle);
                } catch (Exception ignored) {
                }
            }
        });

        registerHandler("gonewpage", (s, o) -> {
            if ("gonewpage".equals(s)) {
                try {
                    JSONObject jo = new JSONObject(o);
                    // The URL is forwarded even when missing, as an empty string.
                    String url = jo.optString("url", "");
                    Bundle bundle = new Bundle();
                    bundle.putString("url", url);
                    AppConfig.getInstance().onSdkResponse(SimpleX5WebFragment.this, bundle);
                } catch (Exception ignored) {
                }
            }
        });
    }

    private void handleIndex(String s, String o) {
        if ("index".equals(s)) {
            try {
                Gson g = new Gson();
                YLResult.JSBridgeData data = g.fromJson(o, YLResult.JSBridgeData.class);
                if (data != null) {
                    if ("help".equals(data.type)) {
                        // "help" starts auth and then loads the help page in this same WebView;
                        // the list types are forwarded with their type, and any other type does
                        // nothing.
                        AppConfig.getInstance().startAuth(SimpleX5WebFragment.this);
                        loadUrl(AgreementUrls.HELP_URL);
                    } else if ("fw_list".equals(data.type)
                            || "jisu_list".equals(data.type)
                            || "zhuanjia_list".equals(data.type)
                            || "taking_list".equals(data.type)
                            || "over_list".equals(data.type)) {
                        Bundle bundle = new Bundle();
                        bundle.putString("Type", data.type);
                        AppConfig.getInstance().onAdShow(this, bundle);
                    }
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void handleChangePrescription(String s, String o) {
        if ("change_prescription".equals(s)) {
            try {
                JSONObject jo = new JSONObject(o);
                String order_id = jo.optString("order_id", "");
                String order_no = jo.optString("order_no", "");
                String pres_id = jo.optString("pres_id", "");
                String pres_type = jo.optString("pres_type", "");
                // order_id and pres_id must be non-empty; order_no and pres_type may be empty and
                // are passed as given.
                if (!TextUtils.isEmpty(order_id)
                        && !TextUtils.isEmpty(order_id)
                        && !TextUtils.isEmpty(pres_id)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("order_id", order_id);
                    bundle.putString("order_no", order_no);
                    bundle.putString("pres_id", pres_id);
                    bundle.putString("pres_type", pres_type);
                    AppConfig.getInstance().onAdClose(SimpleX5WebFragment.this, bundle);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void handleHistoryOrderList(String s, String o) {
        // Unlike the other handlers, this one does not check the handler name. Missing fields
        // become empty strings, and only malformed JSON aborts it.
        try {
            JSONObject jo = new JSONObject(o);
            String lishi_to_uid = jo.optString("lishi_to_uid", "");
            String lishi_oid = jo.optString("lishi_oid", "");
            String lishi_name = jo.optString("lishi_name", "");
            Bundle bundle = new Bundle();
            bundle.putString("lishi_to_uid", lishi_to_uid);
            bundle.putString("lishi_oid", lishi_oid);
            bundle.putString("lishi_name", lishi_name);
            AppConfig.getInstance().onAdClick(SimpleX5WebFragment.this, bundle);
        } catch (JSONException ignored) {
        }
    }

    private void handleGoReturn(String s, String o) {
        if ("goreturn".equals(s)) {
            // The result is sent before finishing, while isAuthPage can still read the current
            // URL.
            sendAuthFinishWithResult(o);
            finish();
        }
    }

    private void handleGoBack(String s, String o) {
        if ("goback".equals(s)) {
            // Reuses the physical back logic; when that reports the back was not handled, the
            // fragment closes itself.
            if (!onBackPressed()) {
                finish();
            }
        }
    }

    private void handleShare(String s, String o) {
        if ("share".equals(s)) {
            parseShareData(o);
            if (share != null) {
                showShareDialog();
            }
        }
    }

    private void handleTel(String s, String o) {
        if ("tel".equals(s)) {
            try {
                Activity activity = getActivity();
                JSONObject jo = new JSONObject(o);
                String tel = jo.optString("number", "");
                if (!TextUtils.isEmpty(tel) && activity != null) {
                    // ACTION_DIAL opens the dialer with the number filled in; it needs a non-empty
                    // "number" and an attached activity.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            } catch (Exception ignored) {
            }
        }
    }

    private void handleRefresh(String s, String o) {
        if ("refresh".equals(s)) {
            reload();
        }
    }

    private void handleWxLogin(String s, String o) {
        if ("wxlogin".equals(s)) {
            AppConfig.getInstance().onWeChatResp(this, null);
        }
    }

    private void handleAuthentication(String s, String o) {
        if ("authentication".equals(s)) {
            String sandboxUrl = AppConfig.getInstance().getSandboxUrl();
            if (!TextUtils.isEmpty(sandboxUrl)) {
                // Opens the sandbox URL in a new instance of this fragment, and only when a
                // sandbox URL is configured.
                launchWebFragment(SimpleX5WebFragment.this, sandboxUrl);
            }
        }
    }

    private void handleAuthenVideo(String s, String o) {
        if ("authen_video".equals(s)) {
            WebView webView = getWebView();
            // Type comes from the query of the page's original URL. With no WebView the URL is
            // empty, the parameter is null, and pass stays 2.
            String url = webView == null ? "" : webView.getOriginalUrl();
            String type = Uri.parse(url).getQueryParameter("type");
            Bundle bundle = new Bundle();
            int pass = 2;
            // Only type "1" maps to 1; any other value or a missing one maps to 2.
            if ("1".equals(type)) pass = 1;
            bundle.putInt("Type", pass);
            AppConfig.getInstance().onPayResult(SimpleX5WebFragment.this, bundle);
        }
    }

    /**
     * Requires share to be non-null, which handleShare checks, because the frame title is read
     * from it.
     */
    public final void showShareDialog() {
        // Clearing first means dismissing the dialog runs nothing unless a callback is set later.
        this.closeCallback = null;
        ShareActionsFragment fragment = new ShareActionsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("FrameTitle", share.getFrameTitle());
        fragment.setArguments(bundle);
        fragment.setFirstShareAction(this::loadFirstShareUrl);
        fragment.setSecondShareAction(this::loadSecondShareUrl);
        fragment.setThirdShareAction(this::loadThirdShareUrl);
        fragment.setFourthShareAction(this::loadFourthShareUrl);
        showDialogFragmentWithDismiss(fragment, this.dismissListener);
        // The URL from getExtraParam is loaded right after the dialog is shown, not after an
        // action is picked.
        String url = AppConfig.getInstance().getExtraParam();
        loadUrl(url);
    }

    /**
     * Each of the four share actions clears the dismiss callback, then loads the value returned by
     * its AppConfig getter as a URL.
     */
    private void loadFirstShareUrl() {
        this.closeCallback = null;
        String url = AppConfig.getInstance().getBaseUrl();
        loadUrl(url);
    }

    private void loadSecondShareUrl() {
        this.closeCallback = null;
        String url = AppConfig.getInstance().getAccessToken();
        loadUrl(url);
    }

    private void loadThirdShareUrl() {
        this.closeCallback = null;
        String url = AppConfig.getInstance().getAppSecret();
        loadUrl(url);
    }

    private void loadFourthShareUrl() {
        this.closeCallback = null;
        String url = AppConfig.getInstance().getExtraData();
        loadUrl(url);
    }

    public final void parseShareData(String data) {
        // Empty input and malformed JSON both leave share null, so a bad payload never reuses the
        // previous share.
        if (TextUtils.isEmpty(data)) {
            share = null;
            return;
        }
        try {
            Gson g = new Gson();
            share = g.fromJson(data, ShareResult.Share.class);
        } catch (JsonSyntaxException e) {
            share = null;
        }
    }

    public float getContentHeightDp() {
        WebView webView = getWebView();
        if (webView != null) {
            // Multiplies the WebView's content height by display density. For example, a content
            // height of 800 at density 2.0 returns 1600. Returns 0 when there is no WebView.
            final float scale = getResources().getDisplayMetrics().density;
            return webView.getContentHeight() * scale;
        }
        return 0;
    }

    // Hook for subclasses, called when a page has finished loading.
    public void onPageHeightChanged(String url, float height) {
    }

    public final void onPageStartedInternal(String url, Bitmap favicon) {
        onPageStartedHook(url, favicon);
    }

    public final void onPageFinishedInternal(String url) {
        float h = getContentHeightDp();
        // A zero reading keeps the last known height; the hook is still called on every finish.
        if (h != 0 && pageHeight != h) {
            pageHeight = h;
        }
        onPageHeightChanged(url, pageHeight);
    }

    // Hook for subclasses, called when a page starts loading.
    public void onPageStartedHook(String url, Bitmap favicon) {
    }

    @Override
    public boolean isBannerHidden() {
        return false;
    }

    public final void sendAuthFinish() {
        // The fragment's toString is sent as the sender's name, so the receiving instance in
        // onReceiveLocalBroadcast can tell it is the sender and skip reloading.
        if (isAuthPage()) {
            Bundle bundle = new Bundle();
            bundle.putString("FragmentName", SimpleX5WebFragment.this.toString());
            sendLocalBroadcast("AuthFinish", bundle);
        }
    }

    public final void sendAuthFinishWithResult(String o) {
        if (isAuthPage()) {
            try {
                JSONObject jo = new JSONObject(o);
                // getString throws when "res" is missing; that case is reported as
                // "AuthFinish-Goreturn", like any value other than "authensuccess".
                String res = jo.getString("res");
                if ("authensuccess".equals(res)) {
                    sendLocalBroadcast("AuthFinish-Success", null);
                } else {
                    sendLocalBroadcast("AuthFinish-Goreturn", null);
                }
            } catch (JSONException e) {
                sendLocalBroadcast("AuthFinish-Goreturn", null);
            }
        }
    }

    public final boolean isAuthPage() {
        String currentUrl = getWebView() == null ? "" : getWebView().getUrl();
        if (TextUtils.isEmpty(currentUrl)) return false;
        String sandboxUrl = AppConfig.getInstance().getSandboxUrl();
        if (TextUtils.isEmpty(sandboxUrl)) return false;
        int indexQ = sandboxUrl.indexOf('?');
        if (indexQ >= 0) sandboxUrl = sandboxUrl.substring(0, indexQ);
        return currentUrl.startsWith(sandboxUrl);
    }

    public final boolean handleCloseWindowParam() {
        String current = getWebView() == null ? "" : getWebView().getUrl();
        if (TextUtils.isEmpty(current)) return false;
        boolean closed = false;
        try {
            Uri uri = Uri.parse(current);
            String cw = uri.getQueryParameter("close_window");
            // close_window=1 broadcasts full success and close_window=2 partial success; both
            // return true. Any other value, or none, returns false.
            if ("1".equals(cw)) {
                sendLocalBroadcast("AuthFinish-Success", null);
                closed = true;
            } else if ("2".equals(cw)) {
                sendLocalBroadcast("AuthFinish-Success-Part", null);
                closed = true;
            }
        } catch (Exception ignored) {
        }
        return closed;
    }

    public static String appendCommonParams(String url, String bannerId) {
        String u = url;
        if (!u.contains("source=")) u = appendQueryParam(u, "source", "app");
        if (!u.contains("?uid=") && !u.contains("&uid=")) u = appendQueryParam(u, "uid", AppConfig.getInstance().getAppName());
        if (!u.contains("cuid=")) u = appendQueryParam(u, "cuid", AppConfig.getInstance().getAppName());
        if (!u.contains("act_id=")) u = appendQueryParam(u, "act_id", bannerId);
        return u;
    }

    public static String appendQueryParam(String url, String name, String value) {
        // An empty name or value returns the URL unchanged.
        if (TextUtils.isEmpty(name)) return url;
        if (TextUtils.isEmpty(value)) return url;
        try {
            // If encoding fails, the raw value is appended instead.
            value = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ignored) {
        }
        // The separator is "&" when the URL contains a "?" anywhere, else "?". Example: ("a?x=1",
        // "uid", "a b") gives "a?x=1&uid=a+b". The locale does not affect these %s-only formats.
        return url.contains("?") ?
                String.format(Locale.CHINESE, "%s&%s=%s", url, name, value) :
                String.format(Locale.CHINESE, "%s?%s=%s", url, name, value);
    }

    public static void launchWebFragment(HostFragment<BaseFragmentPresenter> from, String url) {
        // Does nothing when there is no host fragment or the URL is empty; the URL travels under
        // the "BaseWebFragment.LoadUrl" argument.
        if (from != null && !TextUtils.isEmpty(url)) {
            Bundle bundle = new Bundle();
            bundle.putString("BaseWebFragment.LoadUrl", url);
            from.startFragment(SimpleX5WebFragment.class, bundle);
        }
    }

    @Override
    public void onPreDestroy(Bundle savedInstanceState) {
        // The refresh runs before the base teardown.
        if (refreshUserStatus) {
            AppConfig.getInstance().refreshUserStatus();
        }
        super.onPreDestroy(savedInstanceState);
    }
}
