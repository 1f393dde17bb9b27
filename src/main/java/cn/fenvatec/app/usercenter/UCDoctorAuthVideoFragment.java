/*
 * Records a short camera video for doctor authentication, lets the user review it in a loop, then
 * uploads the file and submits its URL through the "commitAuthVideoInfo" request, with a 5-second
 * minimum and a 1-minute maximum. UI callbacks on the main thread turn taps and lifecycle events
 * into messages for VideoHandler, which runs every camera, recorder and player step on its own
 * HandlerThread. Those steps post view changes back to the root view. Both threads share the flags
 * previewing, recording, reviewing, focusing and flipped and the camera, recorder and player
 * fields. The needed order is: permissions and surface texture, then camera preview, then
 * recorder, then stop and review, then upload and commit. VideoActionButton draws the record
 * button with its progress ring, and CameraHelper picks the camera, the capture size and the
 * rotations.
 */
package cn.fenvatec.app.usercenter;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Scroller;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.CommitAuthVideoResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.workstation.WSAnswerSummaryFragment;
import cn.fenvatec.app.workstation.WSAnswerSummaryRequiredFragment;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.BaseViewGroup;
import com.dalritec.core.ui.UIVideoView;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.AgreementUrls;
import unnamed.AppUtils;
import unnamed.BaseFragmentPresenter;
import unnamed.DisplayCutoutHelper;
import unnamed.ExitConfirmDialog;
import unnamed.HostFragment;
import unnamed.PermissionChecker;
import unnamed.ResponseCallback;
import unnamed.ShortVideoDialog;
import unnamed.StoragePermission;
import unnamed.UploadCallback;
import unnamed.VideoPlayer;

public class UCDoctorAuthVideoFragment extends HostFragment<BaseFragmentPresenter> implements TextureView.SurfaceTextureListener {
    /**
     * Counted in minutes: updateTimerText ends the recording once the elapsed time reaches 1000 *
     * 60 * 1 = 60000 ms.
     */
    private static final int MAX_VIDEO_LENGTH = 1; // min

    /**
     * Read from the "Type" argument, defaulting to 2; it decides where the success dialog goes
     * after a commit.
     */
    public int authType = 2;
    /**
     * True only when updatePermissionState found camera, audio and storage all granted;
     * startPreviewIfReady and prepareRecorderIfReady both require it.
     */
    public boolean permissions = false;
    /**
     * Set and cleared by the TextureView callbacks; the preview cannot start before the texture it
     * draws into exists.
     */
    public boolean surfaceCreated = false;
    /**
     * reshot is the wall-clock start of the current recording in ms, and duration the elapsed ms
     * since then, refreshed by the timer; onRecordFinished compares duration against 5000.
     */
    public long reshot = 0, duration = 0;
    /**
     * Whether the horizontal mirror transform is now applied to the video view. The mirror maps x
     * to width - x, so applying it a second time restores the original; every place that mirrors
     * also flips this flag.
     */
    public boolean flipped = false;
    public VideoPlayer player;
    /**
     * Static monitor for every access to player, which is created on the handler thread and
     * paused, resumed or released from the UI thread. Being static, it is shared by all instances.
     */
    public static final byte[] _lock = { 0x0 };
    /**
     * Blocks repeated start taps until the handler has tried to start the recorder. The
     * MSG_RECORDER_START handling sets it back to true, whether or not the recorder started.
     */
    public boolean actionU = true;

    /**
     * Owned by this fragment from prepareCamera until releaseCamera; between prepareRecorder and
     * releaseRecorder it is unlocked and in use by the recorder.
     */
    public Camera camera;
    public MediaRecorder recorder;
    /**
     * Created in onContentViewCreated and stopped in onDestroyView; every request* wrapper does
     * nothing while it is null.
     */
    public VideoHandler handler;

    /**
     * Base 480p profile; prepareCamera overwrites its frame size with the chosen camera size and
     * prepareRecorder overwrites its codecs and audio settings before it is handed to the
     * recorder.
     */
    public CamcorderProfile profile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
    /**
     * Starts on the front camera; each MSG_CAMERA_RESTART inverts it before opening the camera
     * again.
     */
    public boolean ccFacingFront = true;
    /**
     * Set only by the handler after startPreview succeeded, and cleared by stopPreview or a camera
     * restart; prepareCamera returns early while it is true.
     */
    public boolean previewing = false;
    /**
     * True between a successful recorder.start and stopRecording; stopRecording is a no-op
     * otherwise.
     */
    public boolean recording = false;
    /**
     * Set by stopRecording. While true, onResume and taps on the preview act on the playback
     * instead of the camera, and the back button asks before discarding.
     */
    public boolean reviewing = false;
    /**
     * Guards against overlapping autofocus runs; cleared by either focus callback.
     */
    public boolean focusing = false;
    /**
     * Output file of the last recording, set in prepareRecorder and emptied by
     * resetRecordingState. The timer shows 00:00 while it is empty.
     */
    public String videoPath;
    /**
     * Cleared in prepareRecorder; uploadVideo sends this path instead of videoPath when it is not
     * empty.
     */
    public String remotePath;
    /**
     * URL of the uploaded video with its query removed. A non-empty value makes the upload button
     * skip the upload and only commit, so after a failed commit the file is not sent again.
     */
    public String videoUrl;

    /**
     * Appends "?type=" and the number to the agreement URL, for example type 3 gives the URL
     * followed by "?type=3". The fixed Locale keeps the digits plain whatever the device language.
     */
    public static void openAgreementPage(BaseActivity context, int type) {
        SimpleWebFragment.open(context, String.format(Locale.CHINESE,
                "%s?type=%d", AgreementUrls.AGREEMENT_URL, type));
    }

    /**
     * Does nothing when the fragment is null, detached, or hosted by an activity that is not a
     * BaseActivity.
     */
    public static void openAgreementPageFrom(HostFragment from, int type) {
        if (from != null && from.getActivity() != null) {
            Activity activity = from.getActivity();
            if (activity instanceof BaseActivity) {
                openAgreementPage((BaseActivity)activity, type);
            }
        }
    }

    /**
     * Returns true for every back press, in every state. Leaving with cleanup of the recorder,
     * camera and player goes through the video_back button's onBackClicked.
     */
    @Override
    public boolean onBackPressed() {
        return true;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_doctor_auth_video, parent, false);
    }

    /**
     * Uses only the first cutout rectangle, and only when its bottom edge is below the top of the
     * window. The hint container gets a top padding of rect.bottom minus 20dp: a cutout ending at
     * 100px with 20dp = 60px at density 3 gives 40px.
     */
    public void applyBottomPadding() {
        final Activity activity = getActivity();
        if (activity == null) return;
        final Window window = activity.getWindow();
        if (window == null) return;
        if (DisplayCutoutHelper.getInstance().hasCutout(window)) {
            List<Rect> rects = DisplayCutoutHelper.getInstance().getCutoutRects(window);
            if (rects != null && rects.size() > 0) {
                final Rect rect = rects.get(0);
                if (rect != null && rect.bottom > 0) {
                    // keep the hint text below the display cutout
                    final View videoTextContainer = findView(R.id.video_text_container);
                    // Returns without padding if the layout has no hint container.
                    if (videoTextContainer == null) return;
                    videoTextContainer.setPadding(0, rect.bottom - dpToPx(20), 0, 0);
                }
            }
        }
    }

    /**
     * The reset runs synchronously (usingHandler false) so the recorder and preview are stopped
     * before the fields are released. If a recording was running, stopRecording sets reviewing,
     * and onResume then shows that video instead of a new preview.
     */
    @Override
    public void onPause(Bundle savedInstanceState) {
        super.onPause(savedInstanceState);
        resetRecordingUi(false, false);
        releaseRecorder();
        releaseCamera();
        releasePlayer();
    }

    @Override
    public void onPermissionResult(String permission, boolean granted) {
        super.onPermissionResult(permission, granted);
        // Only a grant of one of the three permissions triggers a recheck; a denial leaves the
        // current state and the no-permission panel as they are.
        if ((android.Manifest.permission.CAMERA.equals(permission) ||
                android.Manifest.permission.RECORD_AUDIO.equals(permission) ||
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) && granted) {
            Activity activity = getActivity();
            if (activity instanceof BaseActivity)
                updatePermissionState((BaseActivity)activity);
        }
    }

    @Override
    public void onResume(Bundle savedInstanceState) {
        super.onResume(savedInstanceState);
        // Either rebuilds the looping player for the recorded file or restarts the camera; onPause
        // released both.
        if (reviewing) {
            requestReview();
        } else {
            startPreviewIfReady();
        }
    }

    @Override
    public void onContentViewCreated(View mainView, Bundle savedInstanceState) {
        super.onContentViewCreated(mainView, savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.HIDE);
        setImmersiveUi();

        final Bundle args = getArguments();
        // Missing arguments and a missing key both fall back to 2.
        authType = args != null ? args.getInt("Type", 2) : 2;

        // handler
        HandlerThread ht = new HandlerThread("MediaPrepareThread-" + System.currentTimeMillis());
        ht.start();
        // Every camera, recorder and player message is handled on this background looper, not on
        // the main thread.
        handler = new VideoHandler(ht.getLooper(), this);

        // include
        View video_text_container = findView(R.id.video_text_container);
        if (video_text_container != null) video_text_container.setVisibility(View.VISIBLE);

        // video preview
        UIVideoView videoView = findView(io.rong.callkit.R.id.video_view);
        if (videoView != null) {
            videoView.setCenterCrop(true);
            // The fragment listens for the texture so onSurfaceTextureAvailable can start the
            // preview.
            videoView.setSurfaceTextureListener(this);
            videoView.setOnClickListener(v -> onPreviewTap(v));
        }

        View video_action_label_point = findView(R.id.video_action_label_point);
        if (video_action_label_point != null) video_action_label_point.setVisibility(View.GONE);
        TextView video_action_label = findView(R.id.video_action_label);
        View video_progress = findView(R.id.video_progress);
        if (video_progress != null) video_progress.setVisibility(View.GONE);
        View video_back = findView(R.id.video_back);
        // The back and switch-camera handlers receive the label views found here so they can reset
        // them without looking them up again.
        if (video_back != null) video_back.setOnClickListener(v -> onBackClicked(video_action_label_point, video_action_label, v));
        View video_change_camera = findView(R.id.video_change_camera);
        if (video_change_camera != null) video_change_camera.setOnClickListener(v -> onChangeCameraClicked(video_action_label_point, video_action_label, v));
        View video_action_start = findView(R.id.video_action_start);
        if (video_action_start != null) video_action_start.setOnClickListener(v -> onActionClicked(v));

        TextView video_text = findView(R.id.video_text);
        if (video_text != null) {
            // The hint text is formatted with the name from getUserStatusInfo(), or an empty name
            // when there is no info.
            UserInfoResult.UserStatusInfo uinfo = SP.getInstance2().getUserStatusInfo();
            String name = uinfo == null ? "" : uinfo.getName();
            video_text.setText(getResString(R.string.uc_str_21, name));
        }

        // video upload
        View video_upload = findView(R.id.video_upload);
        if (video_upload != null) {
            video_upload.setVisibility(View.GONE);
            video_upload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Playback is paused through the handler first so the video is not left
                    // running behind the loading dialog.
                    requestPausePlayback();
                    if (TextUtils.isEmpty(videoUrl))
                        uploadVideo();
                    else
                        commitVideo();
                }
            });
        }

        // Called before the permission check, which may queue the first preview.
        applyBottomPaddingWhenReady();
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            updatePermissionState((BaseActivity) activity);
        }
    }

    /**
     * On Android M and later, getRootWindowInsets is null until the decor view is attached, and
     * the cutout rectangles are not known yet. The method then calls itself again every 10 ms
     * until the insets appear. Earlier versions apply the padding at once.
     */
    public void applyBottomPaddingWhenReady() {
        final Activity activity = getActivity();
        if (activity == null) return;
        final Window window = activity.getWindow();
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final View dcv = window.getDecorView();
            // window insets are not attached yet, try again shortly
            if (dcv.getRootWindowInsets() == null) {
                dcv.postDelayed(() -> retryApplyBottomPadding(), 10);
            } else {
                applyBottomPadding();
            }
        } else {
            applyBottomPadding();
        }
    }

    private void retryApplyBottomPadding() {
        applyBottomPaddingWhenReady();
    }

    /**
     * Shows or hides the no-permission panel and wires its cancel and open buttons.
     * startPreviewIfReady runs in both cases but only acts when granted is true and the surface
     * exists.
     */
    public final void setPermissionGranted(boolean granted) {
        permissions = granted;
        View noPermissionContainer = findView(R.id.no_permissions_container);
        if (granted) {
            if (noPermissionContainer != null) noPermissionContainer.setVisibility(View.GONE);
        } else {
            if (noPermissionContainer != null) {
                noPermissionContainer.setVisibility(View.VISIBLE);
                View no_permissions_cancel = noPermissionContainer.findViewById(R.id.no_permissions_cancel);
                if (no_permissions_cancel != null) no_permissions_cancel.setOnClickListener(v -> exitFragment(v));
                View no_permissions_open = noPermissionContainer.findViewById(R.id.no_permissions_open);
                if (no_permissions_open != null) no_permissions_open.setOnClickListener(v -> recheckPermissionsFromSettings(v));
            }
        }
        startPreviewIfReady();
    }

    public final boolean hasAudioPermission(BaseActivity context) {
        return PermissionChecker.isAudioGranted(new StoragePermission(context));
    }

    public final boolean hasCameraPermission(BaseActivity context) {
        return PermissionChecker.isCameraGranted(new StoragePermission(context));
    }

    public final boolean hasStoragePermission(BaseActivity context) {
        return PermissionChecker.isStorageGranted(new StoragePermission(context));
    }

    /**
     * The preview needs all three at once: camera for the image, audio for the soundtrack, storage
     * for the output file.
     */
    public final void updatePermissionState(BaseActivity context) {
        if (hasCameraPermission(context) && hasAudioPermission(context) && hasStoragePermission(context)) {
            setPermissionGranted(true);
        } else {
            setPermissionGranted(false);
        }
    }

    @Override
    public void onDestroyView() {
        // 释放 VideoHandler
        if (handler != null) handler.releaseHandler();
        super.onDestroyView();
    }

    /**
     * Needs all three conditions: not yet previewing, permissions granted, surface available. The
     * idle controls are posted to the UI thread as soon as the preview is queued, before the
     * handler has opened the camera.
     */
    public final void startPreviewIfReady() {
        if (!previewing && permissions && surfaceCreated) {
            if (handler != null) handler.requestPreview();
            View rootView = getView();
            if (rootView != null) rootView.post(() -> showRecordControls());
        }
    }

    /**
     * Only queues MSG_RECORDER_START. The handler's prepareRecorder still refuses until the
     * preview is running.
     */
    public final void prepareRecorderIfReady() {
        if (!recording && permissions && surfaceCreated) {
            if (handler != null) handler.requestRecorder();
        }
    }

    private void addKeepScreenOn() {
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            if (window != null) window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    private void clearKeepScreenOn() {
        if (getActivity() != null) {
            Window window = getActivity().getWindow();
            if (window != null) window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    /**
     * Runs on the handler thread after prepareCamera succeeded. If the review mirror is still
     * applied it is removed first, since the live preview is shown unmirrored. Autofocus is
     * cancelled and started again with focusing set, and onPreviewFocus clears it.
     */
    public final void startPreview() {
        final UIVideoView videoView = findView(io.rong.callkit.R.id.video_view);
        if (videoView == null) return;

        // undo the mirror transform used for reviewing the front camera video
        if (flipped) {
            videoView.post(() -> {
                Matrix txm = videoView.getTransform(null);
                txm.postScale(-1, 1);
                txm.postTranslate(videoView.getVideoViewWidth(), 0);
                videoView.setTransform(txm);
            });
            flipped = false;
        }

        if (camera != null) {
            camera.startPreview();
            camera.cancelAutoFocus();
            focusing = true;
            camera.autoFocus((success, focusedCamera) -> onPreviewFocus(success, focusedCamera));
        }
        keepScreenOnDeferred();
    }

    /**
     * Does nothing to the camera unless previewing. A failing stopPreview is only logged, so the
     * camera is still released and previewing cleared. The keep-screen-on flag is cleared on every
     * call.
     */
    public final void stopPreview() {
        if (previewing) {
            if (camera != null) {
                try {
                    camera.stopPreview();
                } catch (Throwable e) {
                    AppUtils.logError("UCDoctorAuthVideoFragment", e.getMessage());
                }
            }
            releaseCamera();
            previewing = false;
        }
        clearKeepScreenOnDeferred();
    }

    /**
     * Starts on the UI thread what the handler finishes. The recorder start is queued, and reshot
     * is taken right after queuing, so the timer counts from the tap rather than from
     * recorder.start.
     */
    public final void beginRecording() {
        final View video_text_container = findView(R.id.video_text_container);
        if (video_text_container != null) video_text_container.setVisibility(View.VISIBLE);

        View video_mask = findView(R.id.video_mask);
        View video_action_label_point = findView(R.id.video_action_label_point);
        View video_action = findView(R.id.video_action);
        VideoActionButton video_action_start = findView(R.id.video_action_start);
        TextView video_action_label = findView(R.id.video_action_label);
        if (video_mask != null) video_mask.setVisibility(View.INVISIBLE);
        if (video_action_label_point != null) video_action_label_point.setVisibility(View.INVISIBLE);
        // The dot was made INVISIBLE just above, so the first toggle shows it, and from there it
        // blinks every 500 ms.
        toggleViewVisibility(video_action_label_point);
        if (video_action != null) video_action.setVisibility(View.VISIBLE);
        if (video_action_start != null) video_action_start.startAnimation();
        prepareRecorderIfReady();
        reshot = System.currentTimeMillis();
        duration = 0;
        if (video_action_label != null) {
            video_action_label.setText("00:00");
            video_action_label.setVisibility(View.VISIBLE);
        }
        updateTimerText(video_action_label);
    }

    /**
     * Flips VISIBLE and INVISIBLE every 500 ms until some other code sets the view to GONE, which
     * ends the chain. Each call starts a separate chain of posts.
     */
    public final void toggleViewVisibility(View v) {
        if (v == null) return;
        if (v.getVisibility() == View.GONE) return;
        v.setVisibility(v.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
        v.postDelayed(() -> blinkViewIfVisible(v), 500);
    }

    private void blinkViewIfVisible(View v) {
        if (v.getVisibility() != View.GONE) {
            toggleViewVisibility(v);
        }
    }

    /**
     * Refreshes the label about every 16 ms. Example: 75400 ms elapsed gives 75 s, shown as 01:15,
     * and a ring fraction of 75400 / 60000, clamped to 1 by the button. At 60000 ms it calls
     * resetRecordingUi(true, true), which also sets the label to uc_str_19 and so ends the loop.
     */
    public final void updateTimerText(TextView label) {
        if (label == null) return;
        // videoPath is set on the handler thread by prepareRecorder, so for a first recording the
        // label stays at 00:00 until the recorder has been prepared.
        if (TextUtils.isEmpty(videoPath)) {
            label.setText("00:00");
        } else {
            duration = System.currentTimeMillis() - reshot;
            int sd = (int)(duration / 1000);
            int min = sd / 60;
            sd = sd % 60;
            label.setText(String.format(Locale.CHINESE, "%02d:%02d", min, sd));
            VideoActionButton video_action_start = findView(R.id.video_action_start);
            if (video_action_start != null)
                video_action_start.setRecordFraction(duration/(60f * 1000f));
            if (duration >= 1000 * 60 * MAX_VIDEO_LENGTH) {
                resetRecordingUi(true, true);
            }
        }
        label.postDelayed(() -> updateTimer(label), 16);
    }

    /**
     * The loop ends once the label shows the uc_str_19 text; every reset path writes that text.
     */
    private void updateTimer(TextView label) {
        String val = label.getText().toString().trim();
        if (!getResString(R.string.uc_str_19).equals(val)) {
            updateTimerText(label);
        }
    }

    /**
     * Idle state of the camera screen: all controls visible and the button back to its plain
     * circle.
     */
    private void showRecordControls() {
        View video_text_container = findView(R.id.video_text_container);
        if (video_text_container != null) video_text_container.setVisibility(View.VISIBLE);

        View video_mask = findView(R.id.video_mask);
        if (video_mask != null) video_mask.setVisibility(View.VISIBLE);

        View video_back = findView(R.id.video_back);
        if (video_back != null) video_back.setVisibility(View.VISIBLE);

        View video_change_camera = findView(R.id.video_change_camera);
        if (video_change_camera != null) video_change_camera.setVisibility(View.VISIBLE);

        View video_action = findView(R.id.video_action);
        if (video_action != null) video_action.setVisibility(View.VISIBLE);

        VideoActionButton video_action_start = findView(R.id.video_action_start);
        if (video_action_start != null) video_action_start.stopAnimation();

        TextView video_action_label = findView(R.id.video_action_label);
        if (video_action_label != null) video_action_label.setVisibility(View.VISIBLE);

        View video_action_label_point = findView(R.id.video_action_label_point);
        if (video_action_label_point != null) video_action_label_point.setVisibility(View.VISIBLE);
    }

    /**
     * Hides back and camera-switch while recording, so neither can be used mid-recording; the
     * action button stays visible for stopping.
     */
    private void showRecordingUi() {
        View video_back = findView(R.id.video_back);
        if (video_back != null) video_back.setVisibility(View.INVISIBLE);

        View video_change_camera = findView(R.id.video_change_camera);
        if (video_change_camera != null) video_change_camera.setVisibility(View.INVISIBLE);

        View video_action = findView(R.id.video_action);
        if (video_action != null) video_action.setVisibility(View.VISIBLE);
    }

    /**
     * Requires a prepared recorder. An IllegalStateException reaches the handler, which releases
     * the recorder and leaves recording false.
     */
    public final void startRecording() throws IllegalStateException {
        recorder.start();
        keepScreenOnDeferred();
    }

    /**
     * recorder.stop throws a RuntimeException when no valid data was recorded, for example when
     * stop comes right after start; it is only logged. The camera is locked back for this process
     * after the recorder is released. Setting reviewing before posting onRecordFinished lets the
     * queued review find the file.
     */
    public final void stopRecording() {
        if (recording) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                AppUtils.logError("MediaRecorder", "RuntimeException: stop() is called immediately after start()");
            }
            releaseRecorder();
            camera.lock();
            recording = false;
            reviewing = true;
            View rootView = getView();
            if (rootView != null) rootView.post(new Runnable() {
                @Override
                public void run() {
                    onRecordFinished();
                }
            });
            clearKeepScreenOnDeferred();
        }
    }

    /**
     * Sends remotePath when it is set, else the local recording, to the folder from
     * buildPhotoFolderPath. A successful upload goes straight on to commitVideo, and the loading
     * dialog opened in onStart stays up until the commit answers.
     */
    public final void uploadVideo() {
        final UCDoctorAuthVideoFragment fragment = this;
        BaseActivity activity = (BaseActivity)getActivity();
        String uploadPath = SP.getInstance2().buildPhotoFolderPath(activity);
        String localPath = TextUtils.isEmpty(remotePath) ? videoPath : remotePath;
        ApiManager.getInstance().uploadFile(uploadPath, localPath, new UploadCallback() {
            @Override
            public void onStart(String filename) {
                fragment.showSimpleLoadDialog();
            }

            @Override
            public void onSuccess(String filename, String remotePath, String remoteUrl) {
                // drop the query part of the returned url
                try {
                    URL url = new URL(remoteUrl);
                    String query = url.getQuery();
                    String value = url.toString();
                    if (query != null) value = value.replace(query, "");
                    fragment.videoUrl = value.replace("?", "");
                } catch (MalformedURLException e) {
                    fragment.videoUrl = remoteUrl;
                }
                fragment.commitVideo();
            }

            @Override
            public void onFailure(String filename, Exception e) {
                // The failure dialog's two actions do nothing; the user can tap upload again, and
                // it retries because videoUrl is still empty.
                fragment.closeSimpleLoadDialog();
                fragment.showConfirmDialog(fragment.getResString(R.string.tip_text_bcs_error),
                        fragment.getResString(R.string.dialog_text_k),
                        new Runnable() {
                            @Override
                            public void run() {
                            }
                        },
                        new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
            }

            @Override
            public void onProgress(String filename, long totalSize, long progressSize) {
            }
        });
    }

    /**
     * Does nothing while videoUrl is empty. Sends it under the key "authen_video_url". A null
     * result counts as a network error, a failed result shows the server message, and a success
     * shows a toast, then broadcasts "AuthVideoCompleted" and opens the closing dialog.
     */
    public final void commitVideo() {
        if (!TextUtils.isEmpty(videoUrl)) {
            final UCDoctorAuthVideoFragment fragment = this;
            Map<String, String> map = new HashMap<>();
            map.put("authen_video_url", videoUrl);
            request(AppCBSApi.class, "commitAuthVideoInfo", map, new ResponseCallback<CommitAuthVideoResult>() {
                @Override
                public void onRequest(ApiCall<CommitAuthVideoResult> call) {
                    AppUtils.logError("UCDoctorAuthVideoFragment", call.toString());
                    fragment.showSimpleLoadDialog();
                }

                @Override
                public void onWaiting(ApiCall<CommitAuthVideoResult> call) {
                    AppUtils.logError("UCDoctorAuthVideoFragment", call.toString());
                    fragment.showSimpleLoadDialog();
                }

                // No dialog is shown or closed in this case.
                @Override
                public void onNoNetwork(ApiCall<CommitAuthVideoResult> call) {
                }

                @Override
                public void onResponse(ApiCall<CommitAuthVideoResult> call, CommitAuthVideoResult result) {
                    AppUtils.logError("UCDoctorAuthVideoFragment", call.toString());
                    fragment.closeSimpleLoadDialog();
                    if (result != null) {
                        if (result.isSuccess()) {
                            fragment.showToast(fragment.getResString(R.string.dialog_text_5), new Runnable() {
                                @Override
                                public void run() {
                                    fragment.sendLocalBroadcast("AuthVideoCompleted", null);
                                    fragment.showConfirmDialog(fragment.getResString(R.string.dialog_text_4),
                                            fragment.getResString(R.string.dialog_text_k),
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    // With authType 1 this opens an answer summary page,
                                                    // the required variant or the voice one, and then
                                                    // calls finish(). With authType 2 it only calls finish().
                                                    // Other values do nothing.
                                                    if (fragment.authType == 1) {
                                                        if (SP.getInstance2().isAnswerRequired()) {
                                                            fragment.startFragment(WSAnswerSummaryRequiredFragment.class);
                                                        } else {
                                                            Bundle args = new Bundle();
                                                            args.putSerializable("AnswerMethod", AnswerMethod.VOICE);
                                                            fragment.startFragment(WSAnswerSummaryFragment.class, args);
                                                        }
                                                        fragment.finish();
                                                    } else if (fragment.authType == 2) {
                                                        fragment.finish();
                                                    }
                                                }
                                            },
                                            null);
                                }
                            });
                        } else {
                            fragment.showConfirmDialog(result.getMsg(),
                                    fragment.getResString(R.string.dialog_text_k),
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                        }
                                    },
                                    null);
                        }
                    } else {
                        fragment.showToast(fragment.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                    }
                }

                @Override
                public void onFailure(ApiCall<CommitAuthVideoResult> call, Throwable e) {
                    AppUtils.logError("UCDoctorAuthVideoFragment", call.toString());
                    fragment.closeSimpleLoadDialog();
                    fragment.showToast(fragment.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                }
            });
        }
    }

    /**
     * Runs on the handler thread. The mirror is set to match the camera that recorded: applied for
     * the front camera, removed for the back one, using flipped so it is never applied twice. The
     * player is only rebuilt when the review is active, the file exists and the handler is still
     * running.
     */
    public final void showReview() {
        final UIVideoView videoView = findView(io.rong.callkit.R.id.video_view);
        if (videoView == null) return;

        // mirror the front camera video while reviewing it
        if (ccFacingFront) {
            if (!flipped) {
                videoView.post(() -> {
                    Matrix txm = videoView.getTransform(null);
                    txm.postScale(-1, 1);
                    txm.postTranslate(videoView.getVideoViewWidth(), 0);
                    videoView.setTransform(txm);
                });
                flipped = true;
            }
        } else {
            if (flipped) {
                videoView.post(() -> {
                    Matrix txm = videoView.getTransform(null);
                    txm.postScale(-1, 1);
                    txm.postTranslate(videoView.getVideoViewWidth(), 0);
                    videoView.setTransform(txm);
                });
                flipped = false;
            }
        }

        if (reviewing && !TextUtils.isEmpty(videoPath) && new File(videoPath).exists()) {
            if (handler == null || handler.isStopped()) return;
            // Each review builds a new player, so the previous one is stopped and released first.
            releasePlayer();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                try {
                    synchronized (_lock) {
                        player = new VideoPlayer(activity, msg -> onVideoEvent(msg), null);
                        // Play mode 3 is used as it stands.
                        player.setPlayMode(3);
                        player.setSurface(new Surface(videoView.getSurfaceTexture()));
                        player.setLooping(true);
                        player.setDataSource(String.format(Locale.CHINESE, "file://%s", videoPath));
                        player.prepare();
                    }

                    View rootView = getView();
                    // In review, only back stays visible, and it then asks whether to discard the
                    // video.
                    if (rootView != null) rootView.post(new Runnable() {
                        @Override
                        public void run() {
                            View video_back = findView(R.id.video_back);
                            if (video_back != null) video_back.setVisibility(View.VISIBLE);
                            View video_change_camera = findView(R.id.video_change_camera);
                            if (video_change_camera != null) video_change_camera.setVisibility(View.INVISIBLE);
                            View video_action = findView(R.id.video_action);
                            if (video_action != null) video_action.setVisibility(View.INVISIBLE);
                        }
                    });
                    keepScreenOnDeferred();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Player events arrive as JSON text. A "Completed" event queues a new review, which rebuilds
     * the looping player; text that does not parse is ignored.
     */
    private void onVideoEvent(String event) {
        try {
            final JSONObject jv = new JSONObject(event);
            String type = jv.optString("type", "");
            if ("Completed".equals(type)) {
                requestReview();
            }
        } catch (Exception e) {
        }
    }

    /**
     * The screen may turn off while paused; resumePlayback sets the keep-screen-on flag again.
     */
    public final void pausePlayback() {
        synchronized (_lock) {
            if (player != null) {
                player.pause();
                clearKeepScreenOnDeferred();
            }
        }
    }

    public final void resumePlayback() {
        synchronized (_lock) {
            if (player != null) {
                player.resume();
                keepScreenOnDeferred();
            }
        }
    }

    /**
     * Shared by onPause, showReview, resetRecordingState and the back button; it does nothing when
     * no player exists.
     */
    public final void releasePlayer() {
        synchronized (_lock) {
            if (player != null) {
                player.stop();
                player.release();
                player = null;
                clearKeepScreenOnDeferred();
            }
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Camera preview can start only from here or from a later permission or resume event that
        // finds this flag set.
        surfaceCreated = true;
        startPreviewIfReady();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false tells TextureView not to release the SurfaceTexture itself. Clearing the
        // flag blocks new previews and recordings until the texture is available again.
        surfaceCreated = false;
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    /**
     * The request* wrappers only queue messages; each step runs later on the handler thread, in
     * the order sent.
     */
    public final void requestPausePlayback() {
        if (handler != null)
            handler.requestPausePlayback();
    }

    public final void requestStopPreview() {
        if (handler != null)
            handler.requestStopPreview();
    }

    public final void requestStopRecording() {
        if (handler != null)
            handler.requestStopRecording();
    }

    /**
     * Window flags are changed through the root view's queue because callers include the handler
     * thread. When the fragment has no view, nothing changes.
     */
    public final void clearKeepScreenOnDeferred() {
        View rootView = getView();
        if (rootView != null) rootView.post(() -> clearKeepScreenOn());
    }

    public final void keepScreenOnDeferred() {
        View rootView = getView();
        if (rootView != null) rootView.post(() -> addKeepScreenOn());
    }

    /**
     * Skipped while reviewing, while a focus run is still active, and when no camera is open.
     */
    public final void autoFocus() {
        if (!reviewing && !focusing) {
            if (camera != null) {
                camera.cancelAutoFocus();
                focusing = true;
                camera.autoFocus((success, focusedCamera) -> onCaptureFocus(success, focusedCamera));
            }
        }
    }

    /**
     * Nulling the field makes prepareCamera open a camera again and makes later calls no-ops.
     */
    public final void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    /**
     * reset comes before release. Locking the camera again after the recorder is gone takes back
     * the lock that prepareRecorder gave away with unlock. Any error is logged and swallowed.
     */
    public final void releaseRecorder() {
        try {
            if (recorder != null) {
                recorder.reset();
                recorder.release();
                recorder = null;
                if (camera != null) camera.lock();
            }
        } catch (Throwable e) {
            AppUtils.logWarn("MediaRecorder", "ReleaseMediaRecorder: " + e.getMessage());
        }
    }

    /**
     * Both version branches set the same flags: immersive sticky, content laid out behind the
     * system bars, navigation bar hidden. From Lollipop on both bars are also made transparent.
     */
    public final void setImmersiveUi() {
        Activity activity = getActivity();
        if (activity == null) return;
        final Window window = activity.getWindow();
        if (window == null) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            final int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.getDecorView().setSystemUiVisibility(flags);
        } else {
            final int flags = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            window.getDecorView().setSystemUiVisibility(flags);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.TRANSPARENT);
            window.setNavigationBarColor(Color.TRANSPARENT);
        }
    }

    private void exitFragment(View view) {
        finish();
    }

    /**
     * Checks the three permissions again, for when the user returns from system settings with them
     * granted.
     */
    private void recheckPermissionsFromSettings(View view) {
        Activity activity = getActivity();
        if (activity instanceof BaseActivity) {
            updatePermissionState((BaseActivity)activity);
        }
        // Still missing: ask for them; the answers come back to onPermissionResult.
        if (!permissions) {
            requestPermissions(new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.RECORD_AUDIO,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, StoragePermission.REQUEST_CODE);
        }
    }

    /**
     * In review a tap toggles playback directly on the UI thread. Java monitors are reentrant, so
     * pausePlayback and resumePlayback can take _lock again inside this block. Otherwise the tap
     * queues an autofocus run.
     */
    private void onPreviewTap(View view) {
        if (reviewing) {
            synchronized (_lock) {
                if (player != null) {
                    if (player.isPlaying()) {
                        pausePlayback();
                    } else {
                        resumePlayback();
                    }
                }
            }
        } else {
            if (handler != null)
                handler.requestAutoFocus();
        }
    }

    /**
     * Immersive mode is set again once the dialog is gone.
     */
    private void onShortDialogDismiss(DialogInterface dialog) {
        setImmersiveUi();
    }

    private void onExitDialogDismiss(DialogInterface dialog) {
        setImmersiveUi();
    }

    /**
     * Runs on the UI thread after stopRecording. Example: a recording of 3200 ms is below 5000, so
     * the short-video dialog opens and its confirm action discards it; a recording of 8000 ms goes
     * straight to review.
     */
    public final void onRecordFinished() {
        View video_progress = findView(R.id.video_progress);
        if (video_progress != null) video_progress.setVisibility(View.GONE);
        View video_upload = findView(R.id.video_upload);
        if (video_upload != null) video_upload.setVisibility(View.VISIBLE);
        // videos shorter than 5 seconds have to be recorded again
        if (!TextUtils.isEmpty(videoPath) && new File(videoPath).exists() && duration < 5000L) {
            ShortVideoDialog shortVideoDialog = new ShortVideoDialog();
            shortVideoDialog.setOnConfirmAction(() -> resetRecordingState());
            shortVideoDialog.setOnDismissListener(d -> onShortDialogDismiss(d));
            shortVideoDialog.show(getChildFragmentManager(), "VideoAuthSoShortDialog");
        } else {
            requestReview();
        }
    }

    /**
     * Discards the recording and returns to the live camera. The label gets the uc_str_19 text,
     * which also stops any timer loop. Clearing videoPath keeps the next timer at 00:00 until a
     * new recorder is prepared.
     */
    public final void resetRecordingState() {
        View video_action_label_point = findView(R.id.video_action_label_point);
        if (video_action_label_point != null) video_action_label_point.setVisibility(View.GONE);
        TextView video_action_label = findView(R.id.video_action_label);
        if (video_action_label != null) video_action_label.setText(R.string.uc_str_19);
        View video_text_container = findView(R.id.video_text_container);
        if (video_text_container != null) video_text_container.setVisibility(View.VISIBLE);
        View video_upload = findView(R.id.video_upload);
        if (video_upload != null) video_upload.setVisibility(View.GONE);
        releasePlayer();
        reviewing = false;
        videoPath = "";
        startPreviewIfReady();
    }

    /**
     * In review, asks before discarding. Otherwise it stops recording, preview and playback right
     * away on the UI thread and leaves; finish also sends the refresh broadcast.
     */
    private void onBackClicked(View video_action_label_point, TextView video_action_label, View view) {
        if (reviewing) {
            ExitConfirmDialog exitConfirmDialog = new ExitConfirmDialog();
            exitConfirmDialog.setOnConfirmAction(() -> resetRecordingState());
            exitConfirmDialog.setOnDismissListener(d -> onExitDialogDismiss(d));
            exitConfirmDialog.show(getChildFragmentManager(), "UCVideoExitConfirmDialog");
        } else {
            if (video_action_label_point != null) video_action_label_point.setVisibility(View.GONE);
            if (video_action_label != null) video_action_label.setText(R.string.uc_str_19);
            stopRecording();
            stopPreview();
            releasePlayer();
            finish();
        }
    }

    /**
     * The dot and label are reset here; the handler closes the camera and opens the other one.
     */
    private void onChangeCameraClicked(View video_action_label_point, TextView video_action_label, View view) {
        if (video_action_label_point != null) video_action_label_point.setVisibility(View.GONE);
        if (video_action_label != null) video_action_label.setText(R.string.uc_str_19);
        requestCameraRestart();
    }

    /**
     * A tap while recording stops it and shows the progress view. Otherwise it starts a recording,
     * at most once until the handler resets actionU.
     */
    private void onActionClicked(View view) {
        if (recording) {
            resetRecordingUi(true, true);
        } else {
            if (actionU) {
                actionU = false;
                beginRecording();
            }
        }
    }

    /**
     * Hides the recording controls and writes uc_str_19 to the label, which stops the timer loop.
     * With usingHandler, stop-recording is queued before stop-preview, so the recorder is done
     * before the camera is released. Without it, both run at once on the calling thread.
     */
    public final void resetRecordingUi(boolean usingHandler, boolean showRecordProgress) {
        final View videoTextContainer = findView(R.id.video_text_container);
        if (videoTextContainer != null) videoTextContainer.setVisibility(View.INVISIBLE);
        final View video_action = findView(R.id.video_action);
        final VideoActionButton video_action_start = findView(R.id.video_action_start);
        final View video_action_label_point = findView(R.id.video_action_label_point);
        final TextView video_action_label = findView(R.id.video_action_label);
        if (video_action != null) video_action.setVisibility(View.INVISIBLE);
        if (video_action_start != null) video_action_start.stopAnimation();
        if (video_action_label_point != null) video_action_label_point.setVisibility(View.GONE);
        if (video_action_label != null) {
            video_action_label.setText(R.string.uc_str_19);
            video_action_label.setVisibility(View.INVISIBLE);
        }
        View video_progress = findView(R.id.video_progress);
        if (video_progress != null) video_progress.setVisibility(showRecordProgress ? View.VISIBLE : View.GONE);
        if (usingHandler) {
            requestStopRecording();
            requestStopPreview();
        } else {
            stopRecording();
            stopPreview();
        }
    }

    /**
     * Either focus result ends the run; cancelling right away frees the lens so the next tap can
     * focus again.
     */
    private void onCaptureFocus(boolean success, Camera focusedCamera) {
        focusing = false;
        camera.cancelAutoFocus();
    }

    private void onPreviewFocus(boolean success, Camera focusedCamera) {
        focusing = false;
        camera.cancelAutoFocus();
    }

    public final void requestReview() {
        if (handler != null)
            handler.requestReview();
    }

    public final void requestCameraRestart() {
        if (handler != null)
            handler.requestCameraRestart();
    }

    /**
     * Runs on the handler thread and returns false at the first step that fails. An active preview
     * is kept, and true is returned. Otherwise any open camera is closed, then the camera facing
     * ccFacingFront is opened.
     */
    public final boolean prepareCamera() {
        if (previewing) return true;

        releaseCamera();

        final UIVideoView videoView = findView(io.rong.callkit.R.id.video_view);
        if (videoView == null) {
            return false;
        }

        if (ccFacingFront) {
            camera = CameraHelper.openFrontCamera();
        } else {
            camera = CameraHelper.openBackCamera();
        }

        if (camera == null) {
            return false;
        }

        Camera.Parameters parameters = camera.getParameters();
        List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
        List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
        // The view's height is passed as the target width and its width as the target height, so a
        // 1080-wide, 1920-high portrait view asks for a camera size about 1920 wide and 1080 high,
        // matching the landscape layout of camera sizes.
        final Camera.Size bestSize = CameraHelper.chooseVideoSize(videoSizes, previewSizes, videoView.getVideoViewHeight(), videoView.getVideoViewWidth());
        // No video size that is also a preview size: the camera can't preview for recording.
        if (bestSize == null) {
            return false;
        }
        videoView.post(new Runnable() {
            @Override
            public void run() {
                // Width and height are swapped back here so the view gets the portrait frame size.
                videoView.setVideoSize(bestSize.height, bestSize.width);
            }
        });

        // Recorder frames and preview frames use the same size, which is why chooseVideoSize only
        // accepts sizes found in the preview list.
        profile.videoFrameWidth = bestSize.width;
        profile.videoFrameHeight = bestSize.height;
        parameters.setPreviewSize(profile.videoFrameWidth, profile.videoFrameHeight);
        camera.setParameters(parameters);
        // The rotation depends on the display rotation when the camera is prepared; a later device
        // rotation does not update it.
        int po = CameraHelper.getPreviewRotation(getActivity(), ccFacingFront);
        camera.setDisplayOrientation(po);
        try {
            camera.setPreviewTexture(videoView.getSurfaceTexture());  //设置使用SurfaceTexture来传递预览图像
        } catch (IOException e) {
            AppUtils.logWarn("MediaRecorder", "Surface texture is unavailable or unsuitable" + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Runs on the handler thread and returns false at the first step that fails. It needs a
     * running preview and keeps a recorder that is already recording. Any mirror left over from a
     * review is removed before the new recording.
     */
    public final boolean prepareRecorder() {
        if (!previewing) return false;
        if (recording) return true;

        releaseRecorder();

        final UIVideoView videoView = findView(io.rong.callkit.R.id.video_view);
        if (videoView == null) {
            return false;
        }

        if (flipped) {
            videoView.post(() -> {
                Matrix txm = videoView.getTransform(null);
                txm.postScale(-1, 1);
                txm.postTranslate(videoView.getVideoViewWidth(), 0);
                videoView.setTransform(txm);
            });
            flipped = false;
        }

        recorder = new MediaRecorder();
        // The camera must be unlocked before the recorder can take it; releaseRecorder locks it
        // again.
        camera.unlock();
        recorder.setCamera(camera);
        int ro = CameraHelper.getRecordRotation(getActivity(), ccFacingFront);
        recorder.setOrientationHint(ro);
        // With the Camera API, both sources must be set before setProfile.
        recorder.setAudioSource(MediaRecorder.AudioSource.DEFAULT);
        recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        profile.videoCodec = MediaRecorder.VideoEncoder.H264;
        profile.audioCodec = MediaRecorder.AudioEncoder.AAC;
        profile.audioBitRate = 128000; // 128 kbit/s
        profile.audioSampleRate = 16000; //16KHz
        profile.audioChannels = 1;
        recorder.setProfile(profile);
        // A new recording has to be uploaded again, so the old URL and remote path are dropped.
        videoUrl = "";
        remotePath = "";
        UserInfoResult.UserStatusInfo uinfo = SP.getInstance2().getUserStatusInfo();
        String userId = uinfo == null ? "" : uinfo.getDoctorId();
        // The name uses the doctor id, or the current time in ms when there is no id. Recording
        // again with the same id overwrites the same file, which is deleted first.
        videoPath = String.format(Locale.CHINESE, "%s/doctor_%s_auth_video.mp4",
                SP.getInstance2().getMediaFolderPath(),
                TextUtils.isEmpty(userId) ? String.valueOf(System.currentTimeMillis()): userId);
        File f = new File(videoPath);
        if (f.exists()) f.delete();
        recorder.setOutputFile(videoPath);

        try {
            recorder.prepare();
        } catch (IllegalStateException e) {
            AppUtils.logError("MediaRecorder", "IllegalStateException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        } catch (IOException e) {
            AppUtils.logError("MediaRecorder", "IOException preparing MediaRecorder: " + e.getMessage());
            releaseRecorder();
            return false;
        }

        // Back and camera-switch are hidden only after the recorder has been prepared.
        View rootView = getView();
        if (rootView != null) rootView.post(() -> showRecordingUi());
        return true;
    }

    /**
     * Every exit route sends "RefreshVideoAuthTip" before the fragment closes.
     */
    @Override
    public void finish() {
        sendLocalBroadcast("RefreshVideoAuthTip", null);
        super.finish();
    }

    /**
     * Record button. Idle, it draws a thin ring around a white filled circle. While animating, it
     * draws a thicker ring, an arc for recordFraction that grows clockwise from the top, and a
     * filled shape that shrinks from the full circle to a rounded square a third of the view's
     * size.
     */
    public static class VideoActionButton extends BaseViewGroup {
        public Paint strokePaint, fillPaint;
        public float idleStrokeWidth, busyStrokeWidth;
        public boolean animating = false;
        public float progress = 0;
        public Scroller scroller;
        public float cornerRadius, innerLeft, innerWidth, innerTop, innerHeight;
        public float recordFraction = 0;
        public int ringInset, ringPadding, innerPadding;
        public RectF ringRect, innerRect;

        public VideoActionButton(Context context) {
            super(context);
        }

        public VideoActionButton(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public VideoActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        @Override
        public void onInit() {
            super.onInit();
            strokePaint = new Paint();
            strokePaint.setAntiAlias(true);
            strokePaint.setStyle(Paint.Style.STROKE);
            idleStrokeWidth = dpToPx(2);
            busyStrokeWidth = dpToPx(3);
            ringInset = dpToPx(1.5f);
            ringPadding = dpToPx(2);
            fillPaint = new Paint();
            fillPaint.setAntiAlias(true);
            fillPaint.setStyle(Paint.Style.FILL);
            ringRect = new RectF();
            innerRect = new RectF();
            innerPadding = dpToPx(8);
        }

        /**
         * The Scroller only serves as a timer: it runs 0 to 10000 over 250 ms with
         * accelerate-decelerate easing, and onDraw reads currX / 10000 as progress from 0 to 1.
         */
        public void startAnimation() {
            progress = 0;
            animating = true;
            if (scroller != null) scroller.forceFinished(true);
            scroller = new Scroller(getContext(), new AccelerateDecelerateInterpolator());
            scroller.startScroll(0, 0, 10000, 0, 250);
            postInvalidate();
        }

        public void stopAnimation() {
            progress = 0;
            animating = false;
            postInvalidate();
        }

        /**
         * Clamped to 0..1, so a fraction past the time limit draws a full ring.
         */
        public void setRecordFraction(float fraction) {
            if (fraction > 1.0f) fraction = 1.0f;
            else if (fraction < 0.0f) fraction = 0.0f;
            recordFraction = fraction;
            postInvalidate();
        }

        @Override
        public void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // innerRect is reset each frame, because the animating branch shrinks it in place.
            innerRect.set(innerPadding, innerPadding, getWidth() - innerPadding, getHeight() - innerPadding);

            if (animating) {
                // shrink the inner circle into a rounded square while recording
                progress = scroller == null ? 1.0f : (scroller.getCurrX() / 10000.0f);
                // A finished scroller pins progress to 1, so the final frame is exactly the end
                // shape.
                if (scroller != null && scroller.isFinished()) progress = 1.0f;

                strokePaint.setColor(Integer.MAX_VALUE);
                strokePaint.setStrokeWidth(busyStrokeWidth);
                canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, getWidth() / 2.0f - ringPadding, strokePaint);
                strokePaint.setColor(0xFFF54958);
                ringRect.set(ringPadding, ringPadding, getWidth() - ringPadding, getHeight() - ringPadding);
                // The sweep is recordFraction * 360 from -90 degrees, the top: fraction 0.5 draws
                // the right half of the ring.
                canvas.drawArc(ringRect, -90, recordFraction * 360, false, strokePaint);
                fillPaint.setColor(0xFFF54958);
                // Example with a 58px inner rect in a 90px view: progress 0 gives radius 29, a
                // circle; progress 1 gives a 30px square with radius 5.8; progress 0.5 gives a
                // 44px shape with radius about 9.67.
                cornerRadius = innerRect.width() / (progress * 8 + 2);
                innerWidth = innerRect.width() - (innerRect.width() - getWidth() / 3f) * progress;
                innerHeight = innerRect.height() - (innerRect.height() - getHeight() / 3f) * progress;
                innerLeft = innerRect.left + (innerRect.width() - innerWidth) / 2f;
                innerTop = innerRect.top + (innerRect.height() - innerHeight) / 2f;
                innerRect.set(innerLeft, innerTop, innerLeft + innerWidth, innerTop + innerHeight);
                canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, fillPaint);

                // computeScrollOffset comes after this frame has read currX, so the first frame
                // draws at 0. Frames are requested 1 ms apart until the scroller finishes.
                if (progress < 1.0f && scroller != null && !scroller.isFinished()) {
                    scroller.computeScrollOffset();
                    postInvalidateDelayed(1);
                }
            } else {
                strokePaint.setColor(Integer.MAX_VALUE);
                strokePaint.setStrokeWidth(idleStrokeWidth);
                canvas.drawCircle(getWidth() / 2.0f, getHeight() / 2.0f, getWidth() / 2.0f - ringInset, strokePaint);
                fillPaint.setColor(Color.WHITE);
                cornerRadius = innerRect.width() / 2;
                canvas.drawRoundRect(innerRect, cornerRadius, cornerRadius, fillPaint);
            }
        }
    }

    public static class CameraHelper {
        public static int getPreviewRotation(Activity currentActivity, boolean ccFacingFront) {
            return computePreviewRotation(currentActivity, ccFacingFront);
        }

        public static int getRecordRotation(Activity currentActivity, boolean ccFacingFront) {
            return computeRecordRotation(currentActivity, ccFacingFront);
        }

        /**
         * Looks at sizes whose width/height ratio is within ratioTolerance of targetRatio. Of
         * those, it picks the one whose height is nearest targetHeight and which also appears in
         * previewSizes (Camera.Size compares width and height). The strict < keeps the first of
         * equally near sizes. Returns null when none qualifies.
         */
        public static Camera.Size findBestSize(List<Camera.Size> sizes, List<Camera.Size> previewSizes,
                                               double targetRatio, int targetHeight, double minDiff, double ratioTolerance) {
            Camera.Size bestSize = null;
            for (Camera.Size size : sizes) {
                double ratio = (double) size.width / size.height;
                if (Math.abs(ratio - targetRatio) > ratioTolerance) continue;
                if (Math.abs(size.height - targetHeight) < minDiff && previewSizes.contains(size)) {
                    minDiff = Math.abs(size.height - targetHeight);
                    bestSize = size;
                }
            }
            return bestSize;
        }

        public static Camera openBackCamera() {
            return openCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        }

        /**
         * Opens the first camera id whose facing matches, or returns null when there is none.
         */
        @TargetApi(Build.VERSION_CODES.GINGERBREAD)
        public static Camera openCamera(int ccFacing) {
            int cam_num = Camera.getNumberOfCameras();
            Camera.CameraInfo cam_info = new Camera.CameraInfo();
            for (int i = 0; i < cam_num; i++) {
                Camera.getCameraInfo(i, cam_info);
                if (cam_info.facing == ccFacing) {
                    return Camera.open(i);
                }
            }
            return null;
        }

        public static Camera openFrontCamera() {
            return openCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        }

        /**
         * getSupportedVideoSizes returns null when video sizes are the same as preview sizes,
         * hence the fallback. Tolerances widen 0.1, 0.3, 0.5, then the ratio is ignored. Example:
         * target ratio 1920/1080 ≈ 1.778 and a 640x480 size at 1.333 differ by 0.444, so it only
         * qualifies at 0.5. The result is null only when no candidate is a preview size.
         */
        @SuppressWarnings("SuspiciousNameCombination")
        public static Camera.Size chooseVideoSize(List<Camera.Size> videoSizes, List<Camera.Size> previewSizes, int targetWidth, int targetHeight) {
            Camera.Size bestSize;
            double targetRatio = (double) targetWidth / targetHeight;
            List<Camera.Size> comparisonSizes = videoSizes != null ? videoSizes : previewSizes;
            // try growing aspect ratio tolerances, picking the size whose height is closest to the target
            bestSize = findBestSize(comparisonSizes, previewSizes, targetRatio, targetHeight, Double.MAX_VALUE, 0.1);

            if (bestSize == null) {
                bestSize = findBestSize(comparisonSizes, previewSizes, targetRatio, targetHeight, Double.MAX_VALUE, 0.1 + 0.2);
            }

            if (bestSize == null) {
                bestSize = findBestSize(comparisonSizes, previewSizes, targetRatio, targetHeight, Double.MAX_VALUE, 0.1 + 0.2 + 0.2);
            }

            if (bestSize == null) {
                // ignore the aspect ratio, only the closest height counts
                double minDiff = Double.MAX_VALUE;
                for (Camera.Size size : comparisonSizes) {
                    if (Math.abs(size.height - targetHeight) < minDiff && previewSizes.contains(size)) {
                        minDiff = Math.abs(size.height - targetHeight);
                        bestSize = size;
                    }
                }
            }
            return bestSize;
        }

        /**
         * Maps the display rotation to degrees and combines it with the sensor orientation of
         * camera id 1 for the front camera and id 0 for the back. Front: sensor 270 at rotation 0
         * gives (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90. Back: sensor 90 at rotation 0
         * gives (90 - 0 + 360) % 360 = 90. Returns 0 without an activity.
         */
        public static int computePreviewRotation(Activity activity, boolean ccFacingFront) {
            if (activity == null) {
                return 0;
            }
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            int result = 0;
            if (ccFacingFront) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(1, info);
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
            } else { // back-facing
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(0, info);
                result = (info.orientation - degrees + 360) % 360;
            }
            return result;
        }

        /**
         * Both branches use the same formula: ((360 - (orientation + degrees) % 360) % 360 + 180)
         * % 360. Example: sensor 270 at rotation 0 gives 90, then 270. Sensor 90 at rotation 0
         * gives 270, then 450 % 360 = 90. Returns 0 without an activity.
         */
        public static int computeRecordRotation(Activity activity, boolean ccFacingFront) {
            if (activity == null) {
                return 0;
            }
            int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0:
                    degrees = 0;
                    break;
                case Surface.ROTATION_90:
                    degrees = 90;
                    break;
                case Surface.ROTATION_180:
                    degrees = 180;
                    break;
                case Surface.ROTATION_270:
                    degrees = 270;
                    break;
            }

            int result = 0;
            if (ccFacingFront) {
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(1, info);
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
                result = (result + 180) % 360;
            } else { // back-facing
                Camera.CameraInfo info = new Camera.CameraInfo();
                Camera.getCameraInfo(0, info);
                result = (info.orientation + degrees) % 360;
                result = (360 - result) % 360;  // compensate the mirror
                result = (result + 180) % 360;
            }
            return result;
        }
    }

    /**
     * Runs every camera, recorder and player step in order on one background looper, so the
     * fragment never touches them from two threads at once. The fragment is held through a
     * SoftReference, and a message other than the quit is dropped once the handler is stopped or
     * the fragment is gone.
     */
    public static class VideoHandler extends Handler {
        /**
         * Message codes; they only need to be distinct, and MSG_HANDLE_QUIT is the one that still
         * runs after the handler is stopped.
         */
        private static final int MSG_CAMERA_START_PREVIEW = 100;
        private static final int MSG_CAMERA_STOP_PREVIEW = 110;
        private static final int MSG_CAMERA_AUTO_FOCUS = 120;
        private static final int MSG_RECORDER_START = 200;
        private static final int MSG_RECORDER_STOP = 210;
        private static final int MSG_CAMERA_RESTART = 300;
        private static final int MSG_REVIEW_VIDEO = 400;
        private static final int MSG_PAUSE_PLAYBACK = 410;
        private static final int MSG_RESUME_PLAYBACK = 420;
        private static final int MSG_HANDLE_QUIT = 888;

        /**
         * Soft reference to the fragment; handleMessage drops the message once it has been
         * cleared.
         */
        public SoftReference<UCDoctorAuthVideoFragment> videoRef;
        /**
         * Written by releaseHandler on the UI thread and read by handleMessage on the looper
         * thread.
         */
        public boolean stopped;

        public VideoHandler(Looper looper, UCDoctorAuthVideoFragment fragment) {
            super(looper);
            videoRef = new SoftReference<UCDoctorAuthVideoFragment>(fragment);
            stopped = false;
        }

        @Override
        public void handleMessage(Message msg) {
            if (stopped && msg.what != MSG_HANDLE_QUIT) return;
            final UCDoctorAuthVideoFragment fragment = videoRef == null ? null : videoRef.get();
            if (fragment == null) return;
            switch (msg.what) {
                case MSG_CAMERA_START_PREVIEW: {
                    // previewing is set only when both prepareCamera and startPreview succeeded. A
                    // failure releases the camera, so the next request starts from scratch.
                    if (fragment.prepareCamera()) {
                        try {
                            fragment.startPreview();
                            fragment.previewing = true;
                            fragment.reviewing = false;
                        } catch (Throwable e) {
                            fragment.releaseCamera();
                            fragment.previewing = false;
                            fragment.reviewing = false;
                            e.printStackTrace();
                        }
                    }
                    break;
                }
                case MSG_CAMERA_STOP_PREVIEW:
                    fragment.stopPreview();
                    break;
                case MSG_CAMERA_AUTO_FOCUS: {
                    fragment.autoFocus();
                    break;
                }
                case MSG_RECORDER_START: {
                    // recording is set only after recorder.start returned. A failed start releases
                    // the recorder and locks the camera back, and the preview keeps running.
                    if (fragment.prepareRecorder()) {
                        try {
                            fragment.startRecording();
                            fragment.recording = true;
                            fragment.reviewing = false;
                        } catch (Throwable e) {
                            fragment.releaseRecorder();
                            fragment.recording = false;
                            fragment.reviewing = false;
                            e.printStackTrace();
                        }
                    }
                    // Start taps are allowed again once the start has been tried, so a start that
                    // could not begin (no preview yet, a recorder that failed) can be tapped again.
                    fragment.actionU = true;
                    break;
                }
                case MSG_RECORDER_STOP:
                    fragment.stopRecording();
                    break;
                // Sets previewing to false so prepareCamera opens the other camera instead of
                // keeping the old one. The new preview request is queued behind anything already
                // waiting.
                case MSG_CAMERA_RESTART: {
                    // switch between front and back camera, then preview again
                    fragment.releaseCamera();
                    fragment.previewing = false;
                    fragment.reviewing = false;
                    fragment.ccFacingFront ^= true;
                    requestPreview();
                    break;
                }
                case MSG_REVIEW_VIDEO: {
                    fragment.showReview();
                    break;
                }
                case MSG_PAUSE_PLAYBACK: {
                    fragment.pausePlayback();
                    break;
                }
                case MSG_RESUME_PLAYBACK: {
                    fragment.resumePlayback();
                    break;
                }
                // quitSafely still handles messages already due and then ends the thread; the
                // stopped flag makes those messages return at once.
                case MSG_HANDLE_QUIT:
                    getLooper().quitSafely();
                    break;
                default:
                    break;
            }
        }

        /**
         * Removing the pending message first turns a burst of taps into one focus run.
         */
        public final void requestAutoFocus() {
            removeMessages(MSG_CAMERA_AUTO_FOCUS);
            sendEmptyMessage(MSG_CAMERA_AUTO_FOCUS);
        }

        public final void requestCameraRestart() {
            sendEmptyMessage(MSG_CAMERA_RESTART);
        }

        /**
         * stopped is set before the queue is cleared, so a message already running finishes, and
         * anything that slips in later returns at once. The quit message goes last so the thread
         * ends after the queue drains.
         */
        public final void releaseHandler() {
            stopped = true;
            removeMessages(MSG_CAMERA_START_PREVIEW);
            removeMessages(MSG_CAMERA_STOP_PREVIEW);
            removeMessages(MSG_CAMERA_AUTO_FOCUS);
            removeMessages(MSG_RECORDER_START);
            removeMessages(MSG_RECORDER_STOP);
            removeMessages(MSG_CAMERA_RESTART);
            removeMessages(MSG_REVIEW_VIDEO);
            removeMessages(MSG_PAUSE_PLAYBACK);
            removeMessages(MSG_RESUME_PLAYBACK);
            sendEmptyMessage(MSG_HANDLE_QUIT);
        }

        public boolean isStopped() {
            return stopped;
        }

        /**
         * A new pause replaces any queued pause or resume, so only the latest request runs.
         */
        public final void requestPausePlayback() {
            removeMessages(MSG_PAUSE_PLAYBACK);
            removeMessages(MSG_RESUME_PLAYBACK);
            sendEmptyMessage(MSG_PAUSE_PLAYBACK);
        }

        /**
         * Queued pause and resume requests are dropped, since the review builds a new player
         * anyway.
         */
        public final void requestReview() {
            removeMessages(MSG_PAUSE_PLAYBACK);
            removeMessages(MSG_RESUME_PLAYBACK);
            sendEmptyMessage(MSG_REVIEW_VIDEO);
        }

        public final void requestPreview() {
            sendEmptyMessage(MSG_CAMERA_START_PREVIEW);
        }

        /**
         * Not de-duplicated. actionU in the fragment limits how many of these a user can queue.
         */
        public final void requestRecorder() {
            sendEmptyMessage(MSG_RECORDER_START);
        }

        public final void requestStopPreview() {
            sendEmptyMessage(MSG_CAMERA_STOP_PREVIEW);
        }

        /**
         * Queued in order behind earlier requests, so a stop sent after a start runs after the
         * recorder has started.
         */
        public final void requestStopRecording() {
            sendEmptyMessage(MSG_RECORDER_STOP);
        }
    }
}
