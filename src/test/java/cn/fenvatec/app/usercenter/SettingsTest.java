package cn.fenvatec.app.usercenter;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.ForgetPasswordFragment;
import cn.fenvatec.app.main.LoginActivity;
import cn.fenvatec.app.main.NewVersionUpdateActivity;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.common.SimpleX5WebFragment;
import cn.yl.beijing.xijingid.R;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import unnamed.AgreementUrls;
import unnamed.HostFragment;

/** J29 settings, J9 app update, J12 settings storage. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @BeforeClass
    public static void standIns() {
        AppTests.startStandIns();
    }

    @Before
    public void guard() {
        AppTests.guardPid();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private static String isLogin() {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .getType(Uri.parse("content://cn.yl.beijing.xijingid.SharedPreferences/isLogin"));
    }

    private UCSettingFragment settings;

    private UCSettingFragment openSettings() {
        AppTests.signIn();
        settings = AppTests.openPage(UCSettingFragment.class, ResizeActivity.class, null);
        return settings;
    }

    @Test
    public void settingRowsOpenTheirPagesClearTheCacheAndExit() throws Exception {
        openSettings();
        assertEquals("true", isLogin());
        click(R.id.seting_proto);
        Intent web = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(SimpleX5WebFragment.class.getName(), web.getStringExtra(HostFragment.EXTRA_FRAGMENT));
        assertEquals(AgreementUrls.PROTOCOL, web.getBundleExtra(HostFragment.EXTRA_ARGUMENTS).getString(SimpleWebFragment.ARG_LOAD_URL));
        click(R.id.change_pwd_click);
        assertEquals(UCChangePasswordFragment.class.getName(),
                shadowOf(settings.getActivity()).getNextStartedActivity().getStringExtra(HostFragment.EXTRA_FRAGMENT));

        File cache = new File(SP.getInstance2().getCacheDir());
        cache.mkdirs();
        Files.write(new File(cache, "big.tmp").toPath(), new byte[1024 * 1024]);
        settings.notifyDataChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.00M", ((TextView) AppTests.find(R.id.cache_text)).getText().toString());
        click(R.id.cache_click);
        waitUntil(() -> "0.00M".equals(((TextView) AppTests.find(R.id.cache_text)).getText().toString()));
        assertFalse(new File(cache, "big.tmp").exists());

        click(R.id.exit);
        assertEquals("false", isLogin());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void versionRowOffersTheNewerVersionAndDownloadsIt() throws Exception {
        openSettings();
        click(R.id.version_click);
        waitUntil(() -> shadowOf(settings.getActivity()).peekNextStartedActivity() != null);
        Intent update = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(NewVersionUpdateActivity.class.getName(), update.getComponent().getClassName());
        Robolectric.buildActivity(NewVersionUpdateActivity.class, update).setup();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println(texts());
        click(R.id.update);
        waitUntil(() -> texts().contains(RuntimeEnvironment.getApplication().getString(R.string.new_version_done)));
    }
}
