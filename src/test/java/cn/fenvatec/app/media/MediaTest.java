/*
 * Checks AudioPlayerManager with its AudioPlayService, ImageCropActivity and ScanActivity under
 * Robolectric's media, camera and service shadows. Audio URLs are built on a backend base URL
 * started once for the class. Each URL is registered with ShadowMediaPlayer, either with a
 * duration so it plays or with an exception so it fails. Advancing the main looper's clock then
 * plays the audio through to its end, and Events records what the player reports. The crop tests
 * write a blank PNG into the cache directory and read back the activity's result. The scan test
 * builds an NV21 preview frame holding a QR code and feeds it to the camera's preview callback.
 */
package cn.fenvatec.app.media;

import static cn.fenvatec.app.AppTests.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import cn.fenvatec.app.AppTests;
import cn.yl.beijing.xijingid.R;
import com.dalritec.core.media.image.ucrop.UCropActivity;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import unnamed.AudioPlayerManager;
import unnamed.PlayerListener;

/** The audio playback service, image crop and scan. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest extends AppTests {
    private static String baseUrl;

    @BeforeClass
    public static void standIns() {
        baseUrl = AppTests.startStandIns();
    }

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Records what the player tells its listener. */
    private static final class Events implements PlayerListener {
        final List<String> seen = new ArrayList<>();

        /**
         * Progress ticks are ignored, so the recorded list holds only the discrete events and can
         * be compared exactly.
         */
        @Override public void onPrepared(int durationMs) { seen.add("prepared " + durationMs); }
        @Override public void onProgress(int positionMs, int durationMs, boolean playing) { }
        @Override public void onComplete() { seen.add("complete"); }
        @Override public void onPlayResume() { seen.add("resume"); }
    }

    /**
     * ShadowMediaPlayer only plays a source it has info for, keyed by the same data source the
     * player will build from the URL. MediaInfo(durationMs, 0) sets the length, with 0 as the
     * preparation delay.
     */
    private static String playable(String name, int durationMs) {
        String url = baseUrl + "files/" + name;
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
        return url;
    }

    @Test
    public void playbackShowsItsServiceUntilTheEnd() {
        String url = playable("answer%201.mp3", 300);
        Events events = new Events();
        AudioPlayerManager player = AudioPlayerManager.getInstance();
        player.setPlayerListener(events);
        // Playing starts AudioPlayService; the test then builds that service from the started
        // intent so its startCommand runs and posts the foreground notification.
        player.play(url, 0);

        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(AudioPlayService.class.getName(), started.getComponent().getClassName());
        AudioPlayService service = Robolectric.buildService(AudioPlayService.class, started).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // The ticker shows the decoded file name: the registered "answer%201.mp3" appears as
        // "answer 1.mp3".
        assertEquals("answer 1.mp3", shown.tickerText.toString());
        assertEquals("xijing.Silent", shown.getChannelId());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isPlaying());
        // Advancing the clock by the registered 300 ms reaches the end of the track, so completion
        // fires, playback stops and the service is stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(List.of("prepared 300", "complete"), events.seen);
        assertFalse(player.isPlaying());
        assertEquals(AudioPlayService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void shortFocusLossPausesAndAnUnplayableSourceEnds() {
        Events events = new Events();
        AudioPlayerManager player = AudioPlayerManager.getInstance();
        player.setPlayerListener(events);
        player.play(playable("a.mp3", 5000), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The listener of the player's last audio focus request is called directly, as the system
        // would call it.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf((AudioManager) app().getSystemService(AudioManager.class))
                .getLastAudioFocusRequest().listener;
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(player.isPaused());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(events.seen.contains("resume"));

        String broken = baseUrl + "files/broken.mp3";
        // With an exception registered, setting this source throws IOException. Play then ends at
        // once: nothing plays, no URL is kept and the service is stopped.
        ShadowMediaPlayer.addException(DataSource.toDataSource(app(), Uri.parse(broken)), new java.io.IOException("no such file"));
        events.seen.clear();
        // Clears the services recorded by the first play, so only this play's service calls are
        // left to check.
        shadowOf(app()).clearStartedServices();
        player.play(broken, 0);
        assertFalse(player.isPlaying());
        assertNull(player.getUrl());
        assertEquals(AudioPlayService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * The picture is a blank ARGB bitmap of the given size, saved as PNG; only its dimensions
     * matter to the crop.
     */
    private static Uri picture(String name, int width, int height) throws Exception {
        File file = new File(app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void cropWritesTheFramedSquare() throws Exception {
        File output = new File(app().getCacheDir(), "avatar_crop.jpg");
        Intent intent = new Intent(app(), ImageCropActivity.class)
                .putExtra(UCropActivity.EXTRA_INPUT_URI, picture("photo.png", 400, 200))
                .putExtra(UCropActivity.EXTRA_OUTPUT_URI, Uri.fromFile(output));
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Runs the toolbar's done action as a tap would; the crop is saved off the main thread,
        // hence the wait for the activity to finish.
        crop.getRootContainer().getToolbar().getMenu().performIdentifierAction(R.id.menu_id_completed, 0);
        waitUntil(crop::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        assertEquals(Uri.fromFile(output), shadowOf(crop).getResultIntent().getData());
        // The input is 400 by 200, so the shorter side is 200, and 200 * 4 / 5 gives the 160
        // checked below.
        Bitmap cropped = BitmapFactory.decodeFile(output.getPath());
        // A square of 4/5 of the picture's shorter side.
        assertEquals(160, cropped.getWidth());
        assertEquals(160, cropped.getHeight());
    }

    @Test
    public void cropOfAnUnreadablePictureIsCancelled() {
        // The input file does not exist and no output is given, so the activity finishes during
        // setup with RESULT_CANCELED and an error extra.
        Intent intent = new Intent(app(), ImageCropActivity.class)
                .putExtra(UCropActivity.EXTRA_INPUT_URI, Uri.fromFile(new File(app().getCacheDir(), "missing.png")));
        ImageCropActivity crop = Robolectric.buildActivity(ImageCropActivity.class, intent).setup().get();
        assertTrue(crop.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());
        assertNotNull(shadowOf(crop).getResultIntent().getStringExtra(UCropActivity.EXTRA_ERROR));
    }

    /** A camera preview frame (NV21) of the camera's preview size showing the QR code of text. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 is a full-size luma plane followed by a half-size interleaved chroma plane, so the
        // buffer takes width * height * 3 / 2 bytes.
        byte[] nv21 = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 0xFF);
        // The code fills three quarters of the shorter side and is centred. For a 640 by 480
        // preview, side = 480 * 3 / 4 = 360, left = (640 - 360) / 2 = 140 and top = (480 - 360) /
        // 2 = 60.
        int side = Math.min(size.width, size.height) * 3 / 4;
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        int left = (size.width - side) / 2;
        int top = (size.height - side) / 2;
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                // Only the luma plane is written: each dark module becomes 0 on the white field,
                // at row-major index (top + y) * width + left + x.
                if (code.get(x, y)) nv21[(top + y) * size.width + left + x] = 0;
            }
        }
        return nv21;
    }

    @Test
    public void scanDecodesTheCodeInAPreviewFrame() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The surface listener is called by hand, as a device would call it, so the activity opens
        // the camera and starts its preview.
        scan.previewView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 720, 1280);
        Camera camera = scan.cameraManager.camera;
        assertTrue(shadowOf(camera).isPreviewing());

        // When the frame decodes, the text is shown as a toast and scanning stops.
        shadowOf(camera).invokePreviewCallback(frame(camera, "yl://tapp/welcome"));
        waitUntil(() -> "yl://tapp/welcome".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(scan.scanning);
    }
}
