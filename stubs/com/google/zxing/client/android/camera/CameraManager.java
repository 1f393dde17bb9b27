/*
 * STAND-IN for the camera part of the zxing Android client (com.google.zxing.client.android; not
 * served by any registry). It drives the device camera through android.hardware.Camera (shadowed
 * by Robolectric, where a test feeds frames with ShadowCamera.invokePreviewCallback): open with a
 * preview texture, start and stop the preview, hand out one preview frame (NV21) at a time, and
 * give the framing square that the scanner view draws.
 */
package com.google.zxing.client.android.camera;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.List;

@SuppressWarnings("deprecation")
public final class CameraManager {

    /** One preview frame: NV21 bytes of width x height. */
    public interface PreviewFrameCallback {
        void onPreviewFrame(byte[] data, int width, int height);
    }

    public Camera camera;
    public boolean previewing;

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized boolean isPreviewing() {
        return previewing;
    }

    /** Opens the back camera onto the texture, portrait, focusing continuously where it can. */
    public synchronized void openDriver(SurfaceTexture texture) throws IOException {
        if (camera != null) return;
        Camera opened = Camera.open();
        if (opened == null) throw new IOException("no camera");
        try {
            Camera.Parameters parameters = opened.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                opened.setParameters(parameters);
            }
            opened.setPreviewTexture(texture);
            opened.setDisplayOrientation(90);
        } catch (IOException | RuntimeException e) {
            opened.release();
            throw e instanceof IOException ? (IOException) e : new IOException(e);
        }
        camera = opened;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            stopPreview();
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
    }

    /** The next preview frame goes to the callback (on the thread the camera was opened on). */
    public synchronized void requestPreviewFrame(final PreviewFrameCallback callback) {
        if (camera == null || !previewing) return;
        camera.setOneShotPreviewCallback((data, cam) -> {
            Camera.Size size = cam.getParameters().getPreviewSize();
            if (data != null && size != null) callback.onPreviewFrame(data, size.width, size.height);
        });
    }

    /** The square to aim at: 5/8 of the view's shorter side, in its middle. */
    public Rect getFramingRect(int viewWidth, int viewHeight) {
        int side = Math.min(viewWidth, viewHeight) * 5 / 8;
        int left = (viewWidth - side) / 2;
        int top = (viewHeight - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
