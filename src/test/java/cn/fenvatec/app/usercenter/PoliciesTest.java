/*
 * Drives the three policy screens under Robolectric by building each one directly. start builds an
 * activity and drains the main looper, so the hosted web fragment has already loaded before any
 * check runs. web reaches that fragment's WebView. tapLink confirms that a tapped link leaves the
 * policy page where it is and opens a new ResizeActivity, whose web page loads the tapped address.
 */
package cn.fenvatec.app.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import java.time.Duration;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;
import cn.yl.beijing.xijingid.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.AgreementUrls;
import unnamed.HostFragment;

/**
 * Policies. Nothing in the app starts these screens: each is started here as Android would
 * start it.
 */
@RunWith(RobolectricTestRunner.class)
public class PoliciesTest extends AppTests {
    /**
     * setup runs the activity through create, start and resume. Idling the looper afterwards lets
     * posted work, such as fragment commits and page loads, finish before anything is asserted.
     */
    private static <A extends FragmentActivity> A start(Class<A> activity, Intent intent) {
        A a = Robolectric.buildActivity(activity, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * Takes for granted that the first fragment is a SimpleWebFragment. With no fragments, get(0)
     * throws, and with another first fragment, the cast fails.
     */
    private static WebView web(FragmentActivity activity) {
        return ((SimpleWebFragment) activity.getSupportFragmentManager().getFragments().get(0)).getWebView();
    }

    /** A tapped link of the policy text opens in its own web page; the policy stays. */
    private static void tapLink(FragmentActivity activity, String url) {
        // A true result means the WebView does not navigate by itself, so the policy text stays
        // while the link goes to a new activity.
        assertTrue(shadowOf(web(activity)).getWebViewClient().shouldOverrideUrlLoading(web(activity), url));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SimpleWebFragment.class.getName(), next.getStringExtra(HostFragment.EXTRA_FRAGMENT));
        // The started intent is built into a real ResizeActivity so that its web page's last
        // loaded URL can be compared with the link.
        assertEquals(url, shadowOf(web(Robolectric.buildActivity(ResizeActivity.class, next).setup().get())).getLastLoadedUrl());
    }

    @Test
    public void policyPopupLinksItsAgreementsAndAgreeingDismissesIt() {
        AppTests.startApp();
        UCPopPolicyActivity popup = start(UCPopPolicyActivity.class, null);
        // The popup loads its text as inline HTML with a base URL rather than by address, so both
        // agreement links are looked for inside that data string.
        String html = shadowOf(web(popup)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains(AgreementUrls.SERVICE_AGREEMENT_URL) && html.contains(AgreementUrls.PRIVACY_POLICY_URL));
        tapLink(popup, AgreementUrls.PRIVACY_POLICY_URL);
        // Back is swallowed, and the popup stays until one of its buttons answers it.
        popup.onBackPressed();
        assertFalse(popup.isFinishing());
        popup.findViewById(R.id.ok_action).performClick();
        // show_pop_policy defaults to true when unset, so reading false proves that agreeing wrote
        // it.
        assertFalse(SP.getInstance2().prefs.getBoolean("show_pop_policy", true));
        assertTrue(popup.isFinishing());

        // Declining leaves the app: every screen closes (the kill that follows 500 ms later never runs here).
        Activity other = Robolectric.buildActivity(UCPopPolicyBActivity.class).setup().get();
        // This second popup opens while the B popup built above is still open, so the decline can
        // be seen closing both screens.
        UCPopPolicyActivity again = start(UCPopPolicyActivity.class, null);
        again.findViewById(R.id.cancel_action).performClick();
        assertTrue(again.isFinishing() && other.isFinishing());
    }

    @Test
    public void popupBLoadsThePolicyPageAndRunsItsCallbackOnAgreeing() {
        // A one-element array lets the lambda set a flag, because captured locals must be
        // effectively final.
        boolean[] agreed = {false};
        // okCallback is static and outlives this test, so it is cleared again at the end.
        UCPopPolicyBActivity.okCallback = () -> agreed[0] = true;
        UCPopPolicyBActivity popup = start(UCPopPolicyBActivity.class, null);
        // The B popup loads its page by address: POLICY_URL with ?ysxy_id appended.
        assertEquals(AgreementUrls.POLICY_URL + "?ysxy_id", shadowOf(web(popup)).getLastLoadedUrl());
        tapLink(popup, AgreementUrls.SERVICE_AGREEMENT_URL);
        popup.findViewById(R.id.ok_action).performClick();
        assertTrue(agreed[0] && popup.isFinishing());
        UCPopPolicyBActivity.okCallback = null;
    }

    @Test
    public void policyViewerShowsItsAddressAndClosesOnlyByItsButton() {
        // The viewer reads its address from the extra keyed UserPolicyActivity.url.
        Intent intent = new Intent().putExtra("UserPolicyActivity.url", AgreementUrls.USER_AGREEMENT_URL);
        UCUserPolicyActivity viewer = start(UCUserPolicyActivity.class, intent);
        assertEquals(AgreementUrls.USER_AGREEMENT_URL, shadowOf(web(viewer)).getLastLoadedUrl());
        viewer.onBackPressed();
        assertFalse(viewer.isFinishing());
        viewer.findViewById(R.id.close).performClick();
        // Closing runs as delayed work, so the activity is seen finishing only after the looper
        // clock moves 100 ms forward.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(viewer.isFinishing());
    }
}
