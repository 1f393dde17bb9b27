package cn.fenvatec.app.usercenter;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.ca.CACertSettingFragment;
import cn.fenvatec.app.consultation.PresListFragment;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.common.SimpleX5WebFragment;
import cn.yl.beijing.xijingid.R;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import unnamed.AgreementUrls;
import unnamed.HostFragment;

/** J27 user centre home, J28 profile. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    @BeforeClass
    public static void standIns() {
        AppTests.startStandIns();
    }

    @Before
    public void guard() {
        AppTests.guardPid();
    }

    /** The page the next started activity hosts (HostFragment.Class), taking the intent. */
    static String nextPage(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getStringExtra(HostFragment.EXTRA_FRAGMENT);
    }

    @Test
    public void homeTabShowsTheDoctorAndOpensItsRows() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTests.signIn()).setup().get();
        waitUntil(() -> main.binding.tabLayout.getTabCount() == 3);
        main.binding.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> texts().contains("张医生"));
        assertEquals(6, SP.getInstance2().getUserStatusInfo().getUserStatus());

        // A doctor past the try status gets the tip; its button opens the authentication page.
        click(R.id.avatar_click);
        click(R.id.dialog_confirm);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(SimpleX5WebFragment.class.getName(), web.getStringExtra(HostFragment.EXTRA_FRAGMENT));
        assertEquals(AgreementUrls.AUTH_URL, web.getBundleExtra(HostFragment.EXTRA_ARGUMENTS).getString(SimpleWebFragment.ARG_LOAD_URL));
        click(R.id.ca_cert_click);
        assertEquals(CACertSettingFragment.class.getName(), nextPage(main));
        click(R.id.prescription_click);
        assertEquals(PresListFragment.class.getName(), nextPage(main));
        click(R.id.setting_click);
        assertEquals(UCSettingFragment.class.getName(), nextPage(main));
    }
}
