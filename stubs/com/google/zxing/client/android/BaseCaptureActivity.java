/*
 * STAND-IN for the capture screen of the zxing Android client wrapper (not served by any
 * registry), on the app's BaseActivity. The camera is the device's (through CameraManager); each
 * preview frame is decoded with zxing core (MultiFormatReader, all formats) off the main thread,
 * one frame at a time, until one decodes: then dealDecode gets the result, a thumbnail of the
 * frame and the thumbnail's scale, and scanning stops until reScan. The camera needs the CAMERA
 * permission, asked on resume.
 */
package com.google.zxing.client.android;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.view.TextureView;

import com.dalritec.core.base.BaseActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import unnamed.AppUtils;
import unnamed.FragmentConfig;
import unnamed.PermissionChecker;
import unnamed.StoragePermission;

public abstract class BaseCaptureActivity<P extends FragmentConfig> extends BaseActivity<P> {
    public static final long VIBRATE_MILLIS = 200;

    public CameraManager cameraManager;
    public final MultiFormatReader reader = new MultiFormatReader();
    public HandlerThread decodeThread;
    public Handler decodeHandler;
    public boolean scanning;

    /** The view the camera preview is drawn on. */
    public abstract TextureView getTextureView();

    /** A frame decoded: the result, a thumbnail of the frame, and the thumbnail's scale. */
    public abstract void dealDecode(Result result, Bitmap barcode, float scaleFactor);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraManager = new CameraManager();
        decodeThread = new HandlerThread("CaptureDecode");
        decodeThread.start();
        decodeHandler = new Handler(decodeThread.getLooper());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (PermissionChecker.checkCamera(new StoragePermission(this))) startCamera();
    }

    @Override
    public void onPause() {
        scanning = false;
        cameraManager.closeDriver();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        decodeThread.quitSafely();
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (Manifest.permission.CAMERA.equals(permissions[i]) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                startCamera();
            }
        }
    }

    public final void startCamera() {
        TextureView view = getTextureView();
        if (view == null) return;
        if (view.isAvailable()) {
            openCamera(view.getSurfaceTexture());
        } else {
            view.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                @Override
                public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                    openCamera(surface);
                }

                @Override
                public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                }

                @Override
                public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                    cameraManager.closeDriver();
                    return true;
                }

                @Override
                public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                }
            });
        }
    }

    public final void openCamera(SurfaceTexture texture) {
        if (isFinishing() || cameraManager.isOpen()) return;
        try {
            cameraManager.openDriver(texture);
        } catch (IOException e) {
            AppUtils.logWarn("BaseCaptureActivity", "camera: " + e);
            return;
        }
        cameraManager.startPreview();
        reScan();
    }

    /** Scans frames again (after a result, or when the previous frame held none). */
    public void reScan() {
        scanning = true;
        cameraManager.requestPreviewFrame((data, width, height) ->
                decodeHandler.post(() -> decode(data, width, height)));
    }

    public final void decode(byte[] data, int width, int height) {
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
        Result result = null;
        try {
            result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
        } catch (ReaderException e) {
            // No code in this frame.
        } finally {
            reader.reset();
        }
        final Result decoded = result;
        final Bitmap thumbnail = decoded == null ? null : Bitmap.createBitmap(source.renderThumbnail(),
                source.getThumbnailWidth(), source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
        final float scaleFactor = source.getThumbnailWidth() / (float) width;
        runOnUiThread(() -> {
            if (!scanning) return;
            if (decoded == null) {
                reScan();
            } else {
                scanning = false;
                dealDecode(decoded, thumbnail, scaleFactor);
            }
        });
    }

    public void playBeepSoundAndVibrate(boolean playBeep, boolean vibrate) {
        if (playBeep) {
            ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            tone.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            decodeHandler.postDelayed(tone::release, 300);
        }
        if (vibrate) {
            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) vibrator.vibrate(VIBRATE_MILLIS);
        }
    }
}
