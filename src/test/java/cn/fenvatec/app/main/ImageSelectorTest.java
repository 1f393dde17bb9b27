/*
 * Drives the image selector over the avatar page in three cases: a camera shot after the camera
 * permission is granted, the camera opened after a missing storage grant, and an album with a
 * cancelled pick. openSelector reaches the avatar page from the signed-in profile, opens the
 * selector from the page's toolbar, and stores the page and its host's shadow in fields. grant,
 * getLastRequestedPermission and receiveResult all go through that shadow, so openSelector must
 * come first in each test.
 */
package cn.fenvatec.app.main;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.io.FileOutputStream;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.app.usercenter.UCUserAvatarFragment;
import cn.fenvatec.app.usercenter.UCUserInfoFragment;
import cn.fenvatec.common.ResizeActivity;
import cn.yl.beijing.xijingid.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Image pick: ImageSelector (camera or album) → the avatar page's listener. The album pick itself
 * is the profile test's.
 */
@RunWith(RobolectricTestRunner.class)
public class ImageSelectorTest extends AppTests {
    /**
     * Set by openSelector and read by every later check in a test.
     */
    private UCUserAvatarFragment page;
    /**
     * The avatar page's host shadow: permission requests, results and started pages are read and
     * delivered through it.
     */
    private ShadowActivity host;

    /** The avatar page (from the signed-in doctor's profile), with the selector shown over it. */
    private void openSelector() {
        // A main activity is built from the sign-in intent before the profile page is opened on
        // its own.
        Robolectric.buildActivity(MainActivity.class, AppTests.signIn()).setup();
        UCUserInfoFragment info = AppTests.openPage(UCUserInfoFragment.class, ResizeActivity.class, null);
        // The wait lasts until the avatar row exists in the profile view; clicking it starts the
        // avatar page.
        waitUntil(() -> info.getView().findViewById(R.id.user_info_avatar) != null);
        info.getView().findViewById(R.id.user_info_avatar).performClick();
        ResizeActivity activity = Robolectric.buildActivity(ResizeActivity.class,
                shadowOf(info.getActivity()).getNextStartedActivity()).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        page = (UCUserAvatarFragment) activity.getSupportFragmentManager().getFragments().get(0);
        host = shadowOf(activity);
        // The toolbar's change action shows the selector over the avatar page.
        page.rootContainer.getToolbar().getMenu().performIdentifierAction(R.id.menu_id_change, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(selectorShown());
    }

    /**
     * The selector counts as shown while the album label's text is on screen.
     */
    private static boolean selectorShown() {
        return texts().contains(RuntimeEnvironment.getApplication().getString(R.string.image_selector_album));
    }

    /**
     * Writes a 40×30 ARGB PNG at quality 100, creating parent folders, and returns the same file.
     */
    private static File picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** The avatar row shows the picture the page now holds. */
    private void assertAvatarShown(File picture) {
        // The page keeps the chosen file's path. The drawee controller's text must name that
        // file's URI, which is why the check waits on it.
        assertEquals(picture.getPath(), page.avatarPath);
        SimpleDraweeView avatar = page.getView().findViewById(R.id.avatar_image);
        waitUntil(() -> String.valueOf(avatar.getController()).contains("uri=file://" + picture.getPath()));
        assertFalse(selectorShown());
    }

    /** Grants the asked permission as the system dialog would; returns the page then started for a result. */
    private ShadowActivity.IntentForResult grant(ShadowActivity.PermissionsRequest asked) {
        // Earlier starts are cleared, so the page returned is the one started by this grant.
        host.clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
        // Delivers the grant straight to the activity with one GRANTED entry, as the system
        // dialog's callback would.
        page.getActivity().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // Returns null if the grant started nothing for a result.
        return host.getNextStartedActivityForResult();
    }

    @Test
    public void cameraShotAfterThePermissionIsGranted() throws Exception {
        openSelector();
        click(R.id.camera);
        // The first camera click only asks for the camera permission.
        ShadowActivity.PermissionsRequest asked = host.getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        ShadowActivity.IntentForResult capture = grant(asked);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera app writes the shot through the FileProvider Uri.
        assertTrue((capture.intent.getFlags() & Intent.FLAG_GRANT_WRITE_URI_PERMISSION) != 0);
        // The shot is written at the path the selector chose, standing in for the camera app
        // writing to it.
        File shot = picture(new File(ImageSelector.cameraImagePath));
        // The EXTRA_OUTPUT URI ends in the same file name, so the camera would write where the
        // selector reads.
        assertEquals(((Uri) capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getLastPathSegment(), shot.getName());

        // RESULT_OK with no data: the selector takes the picture from its own file path.
        host.receiveResult(capture.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertAvatarShown(shot);
    }

    /** Camera allowed before, storage not: the camera button asks for storage, and its grant opens the camera. */
    @Test
    public void cameraShotAfterTheStoragePermissionIsGranted() throws Exception {
        openSelector();
        // Camera granted, storage denied, so the camera click asks for storage instead.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(R.id.camera);
        ShadowActivity.PermissionsRequest asked = host.getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        ShadowActivity.IntentForResult capture = grant(asked);
        assertTrue(capture != null && MediaStore.ACTION_IMAGE_CAPTURE.equals(capture.intent.getAction()));
    }

    @Test
    public void albumListsTheDevicesPicturesAndACancelledPickChangesNothing() throws Exception {
        // Storage is granted first, so the album can read the pictures.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File dir = Environment.getExternalStorageDirectory();
        // Registering the provider under MediaStore's authority makes the picker's query return
        // these two rows, b.png then a.png.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY,
                new Album(picture(new File(dir, "DCIM/b.png")).getPath(), picture(new File(dir, "DCIM/a.png")).getPath()));
        openSelector();
        click(R.id.album);
        ShadowActivity.IntentForResult pick = host.getNextStartedActivityForResult();
        ClassPhotoActivity picker = Robolectric.buildActivity(ClassPhotoActivity.class, pick.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // One grid cell for each provider row, and the empty tip stays hidden.
        assertEquals(2, ((RecyclerView) picker.findViewById(com.dalritec.core.R.id.photo_grid)).getChildCount());
        assertEquals(View.GONE, picker.findViewById(com.dalritec.core.R.id.empty_tip).getVisibility());

        // A cancelled pick closes the selector and leaves the path unset and no upload started.
        host.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(selectorShown());
        assertNull(page.avatarPath);
        assertFalse(page.uploading);
    }

    /** The device's album (MediaStore): the given picture files. */
    public static class Album extends ContentProvider {
        /**
         * Returned by every query, in the order given.
         */
        private final String[] paths;

        Album(String... paths) {
            this.paths = paths;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Offers only the DATA column, whatever projection, selection or order the query asks
            // for.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : paths) cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * The provider has nothing to set up, so creation always succeeds; the writes below change
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
