/*
 * Exercises SimpleX5WebFragment under Robolectric, where its WebView loads nothing. inner unwraps
 * the framework WebView so Robolectric's shadow can report loaded URLs, settings, the client and
 * JavaScript interfaces. call invokes the YLApp bridge as page script would, then drains the main
 * looper. next reads the fragment class and arguments of the page the host started. The tests
 * check the URL and user agent a signed-in doctor's page gets, where each bridge handler leads,
 * how the WebViewClient routes links, and the close_window flag reported on back.
 */
package cn.fenvatec.common;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.consultation.ConsListFragment;
import cn.fenvatec.app.consultation.PresPatientActivity;
import cn.fenvatec.app.usercenter.UCDoctorAuthVideoFragment;
import cn.fenvatec.app.usercenter.UCSettingFragment;
import cn.yl.beijing.xijingid.R;
import com.dalritec.core.base.BaseApplication;
import com.dalritec.core.bridge.BaseX5WebFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.AgreementUrls;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * Web pages. Under Robolectric a WebView loads nothing: the tests call the page's bridge as its
 * script would, and hand the page's client the links a user would tap.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest extends AppTests {
    /**
     * getWebView().getView() is cast to android.webkit.WebView because shadowOf needs the
     * framework class.
     */
    static android.webkit.WebView inner(SimpleX5WebFragment page) {
        return (android.webkit.WebView) page.getWebView().getView();
    }

    /** What the page's script does with YLApp.callHandler(name, data). */
    static void call(SimpleX5WebFragment page, String name, String data) {
        ((BaseX5WebFragment.Bridge) shadowOf(inner(page)).getJavascriptInterface("YLApp")).callHandler(name, data);
        // Handlers may post their work to the main thread, so the looper is idled before the
        // caller asserts on the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static SimpleX5WebFragment open(String url) {
        // buildArgs(url, null) gives the arguments the page reads its URL from, under
        // SimpleWebFragment.ARG_LOAD_URL as the tests read it back.
        return AppTests.openPage(SimpleX5WebFragment.class, ResizeActivity.class, SimpleWebFragment.buildArgs(url, null));
    }

    /** The next page the activity opened: its class and arguments. */
    static Bundle next(Activity from, Class<? extends Fragment> page) {
        // getNextStartedActivity removes the Intent it returns, so successive calls see pages in
        // the order they were opened.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(page.getName(), next.getStringExtra(HostFragment.EXTRA_FRAGMENT));
        return next.getBundleExtra(HostFragment.EXTRA_ARGUMENTS);
    }

    @Test
    public void anAppPageLoadsForTheDoctorAndItsScriptOpensAndClosesPages() {
        AppTests.signIn();
        UCSettingFragment settings = AppTests.openPage(UCSettingFragment.class, ResizeActivity.class, null);
        click(R.id.seting_proto);
        // The protocol entry starts an activity; building a ResizeActivity from that Intent hosts
        // the web page as a real tap would.
        Intent intent = shadowOf(settings.getActivity()).getNextStartedActivity();
        ResizeActivity host = Robolectric.buildActivity(ResizeActivity.class, intent).setup().get();
        SimpleX5WebFragment page = (SimpleX5WebFragment) host.getSupportFragmentManager().getFragments().get(0);
        // The page's URL gets source=app plus the signed-in doctor's uid and cuid appended, 1001
        // for the account AppTests.signIn uses.
        assertEquals(AgreementUrls.PROTOCOL + "?source=app&uid=1001&cuid=1001", shadowOf(inner(page)).getLastLoadedUrl());
        assertTrue(inner(page).getSettings().getUserAgentString().endsWith(" sample-android-browser"));

        // gonewpage opens another web page at the given url; goreturn finishes the host.
        call(page, "gonewpage", "{\"url\":\"" + AgreementUrls.HELP_URL + "\"}");
        assertEquals(AgreementUrls.HELP_URL, next(host, SimpleX5WebFragment.class).getString(SimpleWebFragment.ARG_LOAD_URL));
        call(page, "goreturn", "{}");
        assertTrue(host.isFinishing());
    }

    @Test
    public void scriptCallsReachTheirScreens() {
        AppTests.signIn();
        SimpleX5WebFragment page = open(AgreementUrls.AGREEMENT_URL + "?type=1");
        Activity host = page.getActivity();
        // The tel handler starts ACTION_DIAL with a tel: URI, so the dialer opens with the number
        // filled in but not called.
        call(page, "tel", "{\"number\":\"4000000000\"}");
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4000000000", dial.getDataString());

        // Each handler opens its own page: authen_video with Type 1, index of type zhuanjia_list
        // with tab 1 selected, and authentication the sandbox page.
        call(page, "authen_video", "{}");
        assertEquals(1, next(host, UCDoctorAuthVideoFragment.class).getInt("Type"));
        call(page, "index", "{\"type\":\"zhuanjia_list\"}");
        assertEquals(1, next(host, ConsListFragment.class).getInt("SelectedTabIndex"));
        call(page, "authentication", "{}");
        assertEquals(AgreementUrls.SANDBOX_URL, next(host, SimpleX5WebFragment.class).getString(SimpleWebFragment.ARG_LOAD_URL));
        // change_prescription starts PresPatientActivity, handing order_no on as OrderNo.
        call(page, "change_prescription", "{\"order_id\":\"700\",\"order_no\":\"YL20220000\",\"pres_id\":\"9\",\"pres_type\":\"1\"}");
        Intent pres = shadowOf(host).getNextStartedActivity();
        assertEquals(PresPatientActivity.class.getName(), pres.getComponent().getClassName());
        assertEquals("YL20220000", pres.getBundleExtra(HostFragment.EXTRA_ARGUMENTS).getString("OrderNo"));

        // share shows a dialog titled with the given frame_title.
        call(page, "share", "{\"frame_title\":\"分享给同行\"}");
        assertTrue(texts().contains("分享给同行"));
        // A handler the app doesn't have, or a call after the page is gone, does nothing.
        call(page, "nosuch", "{}");
        // The unknown handler leaves the host running.
        assertFalse(host.isFinishing());
    }

    @Test
    public void linksGoWhereTheyBelongAndBackReportsTheClosedWindow() {
        AppTests.signIn();
        SimpleX5WebFragment page = open(AgreementUrls.SANDBOX_URL);
        Activity host = page.getActivity();
        // shouldOverrideUrlLoading returns false for an ordinary page so the WebView loads it
        // itself, and true for tel:, which the app sends on as ACTION_VIEW.
        android.webkit.WebViewClient client = shadowOf(inner(page)).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(inner(page), AgreementUrls.HELP_URL));
        assertTrue(client.shouldOverrideUrlLoading(inner(page), "tel:4000000000"));
        assertEquals(Intent.ACTION_VIEW, shadowOf(host).getNextStartedActivity().getAction());

        // The sandbox (authentication) page says it is done with close_window=1: back reports it.
        List<String> events = new ArrayList<>();
        // An anonymous HostFragment registered with the application hears its local broadcasts and
        // records their actions.
        BaseApplication.getInstance().register(new HostFragment<BaseFragmentPresenter>() {
            @Override
            public void onReceiveLocalBroadcast(String action, Bundle data) {
                events.add(action);
            }
        });
        inner(page).loadUrl(AgreementUrls.SANDBOX_URL + "?close_window=1");
        // With close_window=1 loaded, onBackPressed returns false so back goes on; the
        // AuthFinish-Success broadcast arrives once the looper is idled.
        assertFalse(page.onBackPressed());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(events.toString(), events.contains("AuthFinish-Success"));

        // A link marked __target__=browser is opened outside with ACTION_VIEW, and the page's host
        // finishes.
        client.shouldOverrideUrlLoading(inner(page), AgreementUrls.HELP_URL + "?__target__=browser");
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(host.isFinishing());
    }
}
