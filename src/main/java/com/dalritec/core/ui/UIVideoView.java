package com.dalritec.core.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * A TextureView for camera preview and video playback that keeps the picture's proportions: once
 * setVideoSize gives them, the picture fills the view and is cut at the edges (center crop) or
 * fits inside it with bands.
 */
public class UIVideoView extends TextureView {
    public boolean centerCrop;
    public int videoWidth;
    public int videoHeight;

    public UIVideoView(Context context) {
        super(context);
    }

    public UIVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterCrop(boolean centerCrop) {
        this.centerCrop = centerCrop;
        applyVideoTransform();
    }

    /** The size of the pictures shown, in the orientation they are shown in. */
    public void setVideoSize(int width, int height) {
        this.videoWidth = width;
        this.videoHeight = height;
        applyVideoTransform();
    }

    public int getVideoViewWidth() {
        return getWidth();
    }

    public int getVideoViewHeight() {
        return getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyVideoTransform();
    }

    /**
     * The texture is stretched to the view; this scales it back to the picture's proportions
     * around the view's centre.
     */
    public final void applyVideoTransform() {
        int width = getWidth();
        int height = getHeight();
        if (width <= 0 || height <= 0 || videoWidth <= 0 || videoHeight <= 0) return;
        float viewRatio = (float) width / height;
        float videoRatio = (float) videoWidth / videoHeight;
        float scaleX = 1f;
        float scaleY = 1f;
        if (centerCrop == (videoRatio > viewRatio)) {
            scaleX = videoRatio / viewRatio;
        } else {
            scaleY = viewRatio / videoRatio;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY, width / 2f, height / 2f);
        setTransform(matrix);
    }
}
