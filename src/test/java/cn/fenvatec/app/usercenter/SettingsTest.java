/*
 * Exercises the settings page and the app update for a signed-in doctor. openSettings signs in and
 * hosts UCSettingFragment in a ResizeActivity, keeping it in a field so later steps can catch the
 * activities its rows start. The update tests follow the version row to NewVersionUpdateActivity,
 * build that activity by hand from the captured intent, and compare the saved APK byte for byte
 * with the file BackendServer serves. Login state is read back through the app's content provider,
 * and switch states are read through SP.
 */
package cn.fenvatec.app.usercenter;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import com.google.gson.Gson;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.LoginActivity;
import cn.fenvatec.app.main.NewVersionUpdateActivity;
import cn.fenvatec.app.main.PopupDialogUtils;
import cn.fenvatec.app.result.PopupResult;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;
import cn.fenvatec.common.SimpleX5WebFragment;
import cn.yl.beijing.xijingid.R;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import standin.backend.BackendServer;
import com.dalritec.core.base.BaseActivity;
import unnamed.AgreementUrls;
import unnamed.AppConfig;
import unnamed.HostFragment;

/** Settings, the app update, and the settings' storage. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTests {
    /**
     * Runs before every test, so downloads and cache writes to external storage are permitted from
     * the start.
     */
    @Before
    public void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * getType on the app's SharedPreferences provider returns the stored isLogin value as a
     * string, "true" or "false" as the tests show.
     */
    private static String isLogin() {
        return RuntimeEnvironment.getApplication().getContentResolver()
                .getType(Uri.parse("content://cn.yl.beijing.xijingid.SharedPreferences/isLogin"));
    }

    /**
     * Set by openSettings; its activity is the one whose started intents the tests inspect.
     */
    private UCSettingFragment settings;

    /**
     * Signs in and waits for the main page to cache the user status before hosting settings, so
     * the rows find the signed-in doctor's data.
     */
    private UCSettingFragment openSettings() {
        UcTests.signInToMain();
        settings = AppTests.openPage(UCSettingFragment.class, ResizeActivity.class, null);
        return settings;
    }

    @Test
    public void settingRowsOpenTheirPagesClearTheCacheAndExit() throws Exception {
        openSettings();
        assertEquals("true", isLogin());
        // The protocol row starts a host activity. Its EXTRA_FRAGMENT names SimpleX5WebFragment,
        // and its arguments bundle carries AgreementUrls.PROTOCOL as the load URL.
        click(R.id.seting_proto);
        Intent web = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(SimpleX5WebFragment.class.getName(), web.getStringExtra(HostFragment.EXTRA_FRAGMENT));
        assertEquals(AgreementUrls.PROTOCOL, web.getBundleExtra(HostFragment.EXTRA_ARGUMENTS).getString(SimpleWebFragment.ARG_LOAD_URL));
        click(R.id.change_pwd_click);
        // next takes the intent the settings activity started and builds it, returning the
        // password page it hosts.
        UCChangePasswordFragment password = UcTests.next(settings, UCChangePasswordFragment.class);
        // The phone field comes prefilled with the signed-in doctor's mobile.
        assertEquals(AppTests.DOCTOR_MOBILE, ((TextView) password.findView(R.id.phone_input)).getText().toString());

        File cache = new File(SP.getInstance2().getCacheDir());
        cache.mkdirs();
        // Writes one file of 1024 * 1024 zero bytes. It shows as "1.00M", so the size is divided
        // by 1024 twice and printed with two decimals; dividing by 1000 would give 1.05M.
        Files.write(new File(cache, "big.tmp").toPath(), new byte[1024 * 1024]);
        // notifyDataChanged re-reads the cache size, and idling lets the rebinding happen before
        // the label is read.
        settings.notifyDataChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1.00M", ((TextView) AppTests.find(R.id.cache_text)).getText().toString());
        click(R.id.cache_click);
        // Clearing has not finished when the click returns, so the test polls the label until it
        // reads 0.00M and then checks that the file is gone.
        waitUntil(() -> "0.00M".equals(((TextView) AppTests.find(R.id.cache_text)).getText().toString()));
        assertFalse(new File(cache, "big.tmp").exists());

        // Exit sets isLogin to "false" and starts LoginActivity from the application context, so
        // that intent is taken from the application's shadow rather than the settings activity.
        click(R.id.exit);
        assertEquals("false", isLogin());
        Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    /** Opens the update page from the settings' version row. */
    private void openUpdate() {
        // The version row asks the server before starting anything, so the test waits for a queued
        // intent. peek leaves that intent in place for the get that follows.
        openSettings();
        click(R.id.version_click);
        waitUntil(() -> shadowOf(settings.getActivity()).peekNextStartedActivity() != null);
        Intent update = shadowOf(settings.getActivity()).getNextStartedActivity();
        assertEquals(NewVersionUpdateActivity.class.getName(), update.getComponent().getClassName());
        // The update page is built by hand from the captured intent, and the looper is idled so
        // its dialog is on screen for texts().
        Robolectric.buildActivity(NewVersionUpdateActivity.class, update).setup();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The download target is the app's own Downloads directory, in a file named from version 1.0.1
     * and the channel name, ending in .apk.
     */
    private static File apk() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS),
                "fenvatec_1.0.1_" + SP.getInstance2().getChannelName(RuntimeEnvironment.getApplication()) + ".apk");
    }

    @Test
    public void versionRowOffersTheNewerVersionAndDownloadsIt() throws Exception {
        openUpdate();
        // The offer shows the new version name and the put-off button. The forced-update test
        // below checks that this button is missing.
        assertTrue(texts().containsAll(Arrays.asList("发现新版本 1.0.1", "以后再说")));
        click(R.id.update);
        // The done string appears once the download completes. The saved file must then equal,
        // byte for byte, the file the backend serves.
        waitUntil(() -> texts().contains(RuntimeEnvironment.getApplication().getString(R.string.new_version_done)));
        assertArrayEquals(BackendServer.backend().file("fenvatec_1.0.1.apk").bytes, Files.readAllBytes(apk().toPath()));
    }

    /** A download that can't be saved gives the update button back, and a second try downloads. */
    @Test
    public void aFailedDownloadCanBeStartedAgain() {
        // A directory made at the APK's path keeps the download from writing its file, which
        // forces the failure path. assertTrue also proves the path did not exist beforehand.
        assertTrue(apk().mkdirs());
        openUpdate();
        click(R.id.update);
        // The failure re-enables the update button and restores its label. Deleting the directory
        // then lets the second click save normally.
        waitUntil(() -> AppTests.find(R.id.update).isEnabled());
        assertTrue(texts().contains("立即更新"));
        assertTrue(apk().delete());
        click(R.id.update);
        waitUntil(() -> texts().contains(RuntimeEnvironment.getApplication().getString(R.string.new_version_done)));
    }

    /** The update page made again (turning the device) shows one dialog, whose buttons still act. */
    @Test
    public void theUpdateDialogStaysOneAfterTheUpdatePageIsMadeAgain() {
        openSettings();
        click(R.id.version_click);
        waitUntil(() -> shadowOf(settings.getActivity()).peekNextStartedActivity() != null);
        ActivityController<NewVersionUpdateActivity> update = Robolectric.buildActivity(NewVersionUpdateActivity.class,
                shadowOf(settings.getActivity()).getNextStartedActivity()).setup();
        // recreate destroys and rebuilds the activity, as a rotation does. A single fragment
        // afterwards shows the dialog was not added a second time on creation.
        update.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, update.get().getSupportFragmentManager().getFragments().size());
        // The cancel button of the rebuilt dialog still finishes the host activity.
        click(R.id.cancel);
        assertTrue(update.get().isFinishing());
    }

    /** Only a version above the installed one is offered; a forced update can't be put off. */
    @Test
    public void onlyANewerVersionIsOfferedAndAForcedOneCannotBeDeclined() {
        // No sign-in happens here; hosting any page is enough to get a BaseActivity for
        // PopupDialogUtils.
        BaseActivity<?> activity = (BaseActivity<?>) AppTests.openPage(UCSettingFragment.class, ResizeActivity.class, null).getActivity();
        PopupDialogUtils popups = new PopupDialogUtils(activity);
        // Version code 10000 starts nothing but 10001 does, so the installed code is at least
        // 10000 and below 10001. Update flag 2 gives a forced update.
        popups.showAppUpdatePopup(popups("10000", 2));
        assertNull(shadowOf(activity).getNextStartedActivity());
        popups.showAppUpdatePopup(popups("10001", 2));
        Intent update = shadowOf(activity).getNextStartedActivity();
        // The intent carries the flag under the key spelled FroceUpdate; when it is true, the page
        // drops the put-off button.
        assertTrue(update.getBooleanExtra("FroceUpdate", false));
        Robolectric.buildActivity(NewVersionUpdateActivity.class, update).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(texts().contains("发现新版本 1.0.1"));
        assertFalse(texts().contains("以后再说"));
    }

    /**
     * Parses inline JSON with code 200 and one app_update entry, holding the given version_code as
     * a string and the update flag, the same way the app parses the server reply.
     */
    private static List<PopupResult.Popup> popups(String versionCode, int update) {
        return new Gson().fromJson("{\"code\":200,\"data\":[{\"name\":\"app_update\",\"version_code\":\"" + versionCode
                + "\",\"version_name\":\"1.0.1\",\"update\":" + update + "}]}", PopupResult.class).getPopups();
    }

    /** Nothing in the app opens the notification page: it is opened as the app opens its pages. */
    @Test
    public void notificationSwitchesShowAndSaveTheChannels() {
        openSettings();
        // Settings are opened first so the user is signed in. loadState 1 marks the channel states
        // as loaded.
        UCNotificationSettingFragment page = AppTests.openPage(UCNotificationSettingFragment.class, ResizeActivity.class, null);
        waitUntil(() -> page.loadState == 1);
        // These initial states come from the backend's seed: switch_sms and switch_client on,
        // switch_wx off.
        assertTrue(((Switch) AppTests.find(R.id.switch_sms)).isChecked());
        assertTrue(((Switch) AppTests.find(R.id.switch_client)).isChecked());
        assertFalse(((Switch) AppTests.find(R.id.switch_wx)).isChecked());
        BaseActivity<?> host = (BaseActivity<?>) page.getActivity();
        click(R.id.switch_wx);
        // Each tap saves to the server behind the host's load dialog. Waiting for the dialog to
        // close keeps the two saves in order and ensures both have landed before the page is
        // reopened.
        waitUntil(() -> !host.loadDialog.isShowing());
        click(R.id.switch_sms);
        waitUntil(() -> !host.loadDialog.isShowing());
        // Opened again, the page shows what the server keeps.
        UCNotificationSettingFragment again = AppTests.openPage(UCNotificationSettingFragment.class, ResizeActivity.class, null);
        // A new page instance loads afresh, so the states checked below come from the server and
        // not from the old views.
        waitUntil(() -> again.loadState == 1);
        assertTrue(((Switch) AppTests.find(R.id.switch_wx)).isChecked());
        assertFalse(((Switch) AppTests.find(R.id.switch_sms)).isChecked());
    }

    /** Nothing in the app opens the advanced page either. Its switches write the settings the app reads. */
    @Test
    public void advancedSwitchesWriteTheSettings() {
        openSettings();
        UCSettingAdvancedFragment advanced = AppTests.openPage(UCSettingAdvancedFragment.class, ResizeActivity.class, null);
        // Reads the current values first, so the test holds whatever the prior state was. History
        // lives in SP.getInstance(), while isVoiceKdxfDwaOpen lives in getInstance2().
        boolean history = SP.getInstance().isConsHistoryOpen();
        boolean dictation = SP.getInstance2().isVoiceKdxfDwaOpen();
        assertEquals(history, ((Switch) AppTests.find(R.id.setting_cons_history_switch)).isChecked());
        click(R.id.setting_cons_history_switch);
        click(R.id.setting_kdxf_dwa_switch);
        // Each click writes straight to SP, with no separate save step.
        assertEquals(!history, SP.getInstance().isConsHistoryOpen());
        assertEquals(!dictation, SP.getInstance2().isVoiceKdxfDwaOpen());
        // A redraw reads the stored values back without writing them.
        advanced.notifyDataChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(!history, ((Switch) AppTests.find(R.id.setting_cons_history_switch)).isChecked());

        // The IMEI row copies AppConfig's IMEI into the first item of the clipboard's primary
        // clip.
        click(R.id.imei_action);
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(AppConfig.getInstance().getImei(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
