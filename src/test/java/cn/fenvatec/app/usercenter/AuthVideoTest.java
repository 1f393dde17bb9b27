package cn.fenvatec.app.usercenter;

import static cn.fenvatec.app.AppTests.click;
import static cn.fenvatec.app.AppTests.texts;
import static cn.fenvatec.app.AppTests.waitUntil;
import static cn.fenvatec.app.usercenter.UcTests.confirm;
import static cn.fenvatec.app.usercenter.UcTests.signInToMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.fenvatec.app.AppTests;
import cn.fenvatec.common.ResizeActivity;
import cn.yl.beijing.xijingid.R;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.UIVideoView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/**
 * Doctor video authentication. The camera and recorder are Robolectric's; as a device would,
 * the test gives the preview its surface and writes the recording the camera makes.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthVideoTest extends AppTests {
    @Before
    public void grantCameraAndRecorder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(0,
                CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                2_000_000, 30, 720, 480, MediaRecorder.AudioEncoder.AAC, 96_000, 44_100, 1));
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5100, 0));
    }

    private ActivityController<ResizeActivity> host;
    private UCDoctorAuthVideoFragment page;

    /** Opens the page and gives it its surface, which starts the preview on the page's camera thread. */
    private void open() {
        signInToMain();
        Bundle args = new Bundle();
        args.putInt("Type", 2);
        host = Robolectric.buildActivity(ResizeActivity.class, BaseActivity.buildFragmentIntent(
                RuntimeEnvironment.getApplication(), UCDoctorAuthVideoFragment.class, ResizeActivity.class, args)).setup();
        shadowOf(Looper.getMainLooper()).idle();
        page = (UCDoctorAuthVideoFragment) host.get().fragment;
        UIVideoView view = page.findView(R.id.video_view);
        SurfaceTexture texture = new SurfaceTexture(0);
        view.setSurfaceTexture(texture);
        page.onSurfaceTextureAvailable(texture, 720, 1280);
    }

    private void openAndPreview() {
        open();
        waitUntil(() -> page.previewing);
    }

    /** Waits until the camera thread has handled what was asked of it before. */
    private void cameraThreadDone() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        page.handler.post(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Records for the given time (the page times it by the wall clock), the camera writing the file. */
    private void record(long millis) throws Exception {
        click(R.id.video_action_start);
        waitUntil(() -> page.recording);
        Files.write(new File(page.videoPath).toPath(), "recorded video".getBytes());
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        click(R.id.video_action_start);
    }

    @Test
    public void aRecordedVideoIsReviewedUploadedAndCommitted() throws Exception {
        openAndPreview();
        assertTrue(page.videoPath == null || page.videoPath.isEmpty());
        record(5100);
        waitUntil(() -> page.reviewing && page.player != null && page.player.prepared);
        assertTrue(page.videoPath.endsWith("/doctor_2001_auth_video.mp4"));
        click(R.id.video_upload);
        waitUntil(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // The toast, then the note that the video waits for review; its button closes the page.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(texts().contains("认证视频已提交，请等待审核"));
        confirm(DialogInterface.BUTTON_POSITIVE);
        assertTrue(page.getActivity().isFinishing());
    }

    /** A recording under five seconds has to be made again: the page goes back to the camera. */
    @Test
    public void aShortRecordingIsRecordedAgain() throws Exception {
        openAndPreview();
        record(0);
        waitUntil(() -> texts().contains("视频时长不能少于5秒，请重新录制"));
        UcTests.clickText("重新录制");
        waitUntil(() -> page.previewing && !page.reviewing);
        assertEquals("", page.videoPath);
    }

    /** A start tapped while the camera is switching finds no preview; a later tap still records. */
    @Test
    public void aStartTappedWhileTheCameraSwitchesCanBeTappedAgain() throws Exception {
        openAndPreview();
        CountDownLatch gate = new CountDownLatch(1);
        page.handler.post(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        click(R.id.video_change_camera);
        click(R.id.video_action_start);
        gate.countDown();
        cameraThreadDone();
        waitUntil(() -> page.previewing);
        assertFalse(page.recording);
        click(R.id.video_action_start);
        waitUntil(() -> page.recording);
    }

    /** A camera with no video size that it can also preview shows no preview, and the page goes on. */
    @Test
    public void aCameraWithoutACommonVideoAndPreviewSizeShowsNoPreview() throws Exception {
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera camera = Camera.open(id);
            camera.getParameters().set("video-size-values", "1920x1080");
            camera.release();
        }
        open();
        cameraThreadDone();
        assertFalse(page.previewing);
        assertTrue(page.handler.getLooper().getThread().isAlive());
    }

    /** Leaving the page ends its camera thread. */
    @Test
    public void leavingThePageEndsItsCameraThread() throws Exception {
        openAndPreview();
        Thread thread = page.handler.getLooper().getThread();
        host.pause().stop().destroy();
        thread.join(5000);
        assertFalse(thread.isAlive());
    }
}
