/*
 * Covers the user centre tab of the main page and the profile pages reached from it: the doctor's
 * details, the speciality editor, the bound phone and a new avatar. Pages are either hosted
 * directly or built from the intent a click started, using UcTests.next. Saves are then checked in
 * SP's cached user info or in the files BackendServer keeps. nextPage reports which fragment class
 * the next started activity would host.
 */
package cn.fenvatec.app.usercenter;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static cn.fenvatec.app.usercenter.UcTests.confirm;
import static cn.fenvatec.app.usercenter.UcTests.menu;
import static cn.fenvatec.app.usercenter.UcTests.next;
import static cn.fenvatec.app.usercenter.UcTests.signInToMain;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;

import java.io.File;
import java.nio.file.Files;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.ca.CACertSettingFragment;
import cn.fenvatec.app.consultation.PresListFragment;
import cn.fenvatec.app.main.ClassPhotoActivity;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.workstation.WSHelpContentFragment;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.ResizeInputActivity;
import cn.yl.beijing.xijingid.R;
import com.dalritec.core.base.BaseActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import standin.backend.BackendServer;
import unnamed.HostFragment;

/** The user centre home; the profile: the doctor's details, the speciality editor, the bound phone, a new avatar. */
@RunWith(RobolectricTestRunner.class)
public class UserCenterTest extends AppTests {
    /** The page the next started activity hosts (HostFragment.Class), taking the intent. */
    static String nextPage(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each call sees only
        // activities started since the last call. When nothing was started, the result is null.
        Intent next = shadowOf(from).getNextStartedActivity();
        return next == null ? null : next.getStringExtra(HostFragment.EXTRA_FRAGMENT);
    }

    @Test
    public void homeTabShowsTheDoctorAndOpensItsRows() {
        // Builds MainActivity directly and waits for its three tabs; index 2, the third tab, holds
        // the rows tapped below.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, AppTests.signIn()).setup().get();
        waitUntil(() -> main.binding.tabLayout.getTabCount() == 3);
        main.binding.viewPager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        waitUntil(() -> texts().contains("张医生"));
        assertEquals(0, SP.getInstance2().getUserStatusInfo().getUserStatus());

        // A confirmed doctor's avatar row opens his profile.
        click(R.id.avatar_click);
        // Each row starts a host activity, and nextPage consumes its intent, so every row is
        // checked on its own without leftovers.
        assertEquals(UCUserInfoFragment.class.getName(), nextPage(main));
        click(R.id.ca_cert_click);
        assertEquals(CACertSettingFragment.class.getName(), nextPage(main));
        click(R.id.prescription_click);
        assertEquals(PresListFragment.class.getName(), nextPage(main));
        click(R.id.setting_click);
        assertEquals(UCSettingFragment.class.getName(), nextPage(main));
    }

    @Test
    public void profileShowsTheDoctorAndSavesANewSpeciality() {
        signInToMain();
        UCUserInfoFragment info = AppTests.openPage(UCUserInfoFragment.class, ResizeActivity.class, null);
        waitUntil(() -> texts().contains("西京医院"));
        // The profile shows the doctor's name, department, title and mobile from the loaded user,
        // plus a marker that the speciality is filled in.
        assertTrue(texts().containsAll(java.util.Arrays.asList("张医生", "心内科", "主治医师", "13800000001", "已填写")));

        click(R.id.user_info_speciality);
        UCUserSpecialityFragment editor = next(info, UCUserSpecialityFragment.class);
        // The speciality editor is hosted in ResizeInputActivity, not in ResizeActivity.
        assertTrue(editor.getActivity() instanceof ResizeInputActivity);
        EditText input = editor.findView(R.id.ss_input);
        assertEquals("高血压、冠心病的诊断与治疗。", input.getText().toString());
        // Seven characters including spaces fall short of the ten required, so saving is refused
        // with a toast and nothing is sent.
        input.setText("  太短了  ");
        menu(editor, R.id.menu_id_save);
        assertEquals("请至少输入10个字", ShadowToast.getTextOfLatestToast());

        // This text has 19 characters, which clears the ten-character minimum.
        input.setText("高血压、冠心病、心律失常的诊断与治疗。");
        menu(editor, R.id.menu_id_save);
        // The save asks for confirmation, and the negative button is the one that goes ahead. The
        // editor then finishes, and the cached user holds the new text.
        confirm(DialogInterface.BUTTON_NEGATIVE);
        waitUntil(() -> editor.getActivity().isFinishing());
        assertEquals("高血压、冠心病、心律失常的诊断与治疗。", SP.getInstance2().getUserInfo().getAdeptIntroduction());

        click(R.id.user_info_bind_phone);
        UCUserBindPhoneFragment phone = next(info, UCUserBindPhoneFragment.class);
        // The bind-phone page loads the bound number before showing it.
        waitUntil(() -> texts().contains("13800000001"));
        // Another number goes through the service desk: the button opens the help.
        click(R.id.uc_bind_phone_help);
        // The help page opens as a second fragment in the same activity, not as a new activity, so
        // it sits at index 1.
        assertTrue(phone.getActivity().getSupportFragmentManager().getFragments().get(1) instanceof WSHelpContentFragment);
    }

    @Test
    public void aSavedSpecialityWhoseRefreshFindsNoNetworkLeavesThePageUsable() {
        signInToMain();
        UCUserInfoFragment info = AppTests.openPage(UCUserInfoFragment.class, ResizeActivity.class, null);
        waitUntil(() -> texts().contains("西京医院"));
        click(R.id.user_info_speciality);
        UCUserSpecialityFragment editor = next(info, UCUserSpecialityFragment.class);
        ((EditText) editor.findView(R.id.ss_input)).setText("高血压、冠心病、心律失常的诊断与治疗。");
        menu(editor, R.id.menu_id_save);
        // The stand-in answers the save only after the network is gone, so the refresh after it finds none.
        synchronized (BackendServer.backend()) {
            // Both the confirm and going offline happen while the backend object is locked, so
            // they are complete before the save's reply arrives.
            confirm(DialogInterface.BUTTON_NEGATIVE);
            setOnline(false);
        }
        BaseActivity<?> host = (BaseActivity<?>) editor.getActivity();
        // With the refresh failing, the load dialog must still close and the editor must stay open
        // rather than finish.
        waitUntil(() -> !host.loadDialog.isShowing());
        assertFalse(host.isFinishing());
    }

    @Test
    public void aPickedAvatarIsUploadedAndSetAsTheHeadImage() throws Exception {
        // Granted first because the picked photo below is written to external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signInToMain();
        UCUserInfoFragment info = AppTests.openPage(UCUserInfoFragment.class, ResizeActivity.class, null);
        // A cached mobile shows the profile's load has finished before the avatar page is opened.
        waitUntil(() -> SP.getInstance2().getUserInfo().getMobile() != null);
        click(R.id.user_info_avatar);
        UCUserAvatarFragment avatar = next(info, UCUserAvatarFragment.class);

        // The change menu offers picture sources, and the album choice starts the photo picker for
        // a result.
        menu(avatar, R.id.menu_id_change);
        click(R.id.album);
        Intent pick = shadowOf(avatar.getActivity()).getNextStartedActivity();
        ClassPhotoActivity picker = Robolectric.buildActivity(ClassPhotoActivity.class, pick).setup().get();
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/me.png");
        photo.getParentFile().mkdirs();
        // A few text bytes are enough for the picture, since only its bytes are compared after the
        // upload.
        byte[] bytes = "a small picture".getBytes();
        Files.write(photo.toPath(), bytes);
        // Choosing the image sets the picker's result. receiveResult then hands that result code
        // and intent back to the avatar page's activity.
        picker.onImageClick(photo.getPath());
        shadowOf(avatar.getActivity()).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // avatarPath holds the chosen file's path until the commit.
        assertEquals(photo.getPath(), avatar.avatarPath);

        menu(avatar, R.id.menu_id_commit);
        // Commit uploads the file, and the page finishes once the new head image is saved.
        waitUntil(() -> avatar.getActivity().isFinishing());
        String head = SP.getInstance2().getUserInfo().getHeadImage();
        assertTrue(head, head.contains("/files/"));
        // The file name is whatever follows the last slash of the head image URL. The backend's
        // file under that name must hold exactly the picked photo's bytes.
        assertArrayEquals(bytes, BackendServer.backend().file(head.substring(head.lastIndexOf('/') + 1)).bytes);
    }
}
