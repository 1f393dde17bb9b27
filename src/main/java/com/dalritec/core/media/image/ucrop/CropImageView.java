/*
 * Draws a bitmap scaled to fit the view and a square crop frame over it, and turns drags into
 * moves or resizes of that frame. layoutImage sets the shared matrix, imageRect and frame whenever
 * the bitmap or the view size changes, which also resets the frame. Touch handling keeps the frame
 * inside imageRect, and getCropRect maps the frame back through the inverse matrix into bitmap
 * pixels.
 */
package com.dalritec.core.media.image.ucrop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * The crop screen's view: the picture fitted in the view, and over it a square frame that a drag
 * moves (or, from its lower right corner, resizes). Outside the frame the picture is dimmed.
 */
public class CropImageView extends View {
    /**
     * Both are in dp and are multiplied by the screen density before use.
     */
    public static final float MIN_FRAME_DP = 48;
    public static final float CORNER_DP = 32;

    public Bitmap bitmap;
    /**
     * Maps bitmap pixels to view pixels; set only in layoutImage.
     */
    public final Matrix matrix = new Matrix();
    /** The picture's place in the view. */
    public final RectF imageRect = new RectF();
    /** The crop frame, in view coordinates, always inside imageRect. */
    public final RectF frame = new RectF();
    public final Paint dimPaint = new Paint();
    public final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Decided once on ACTION_DOWN and kept for the whole gesture.
     */
    public boolean resizing;
    /**
     * The last touch point; each move works on the difference from it.
     */
    public float lastX;
    public float lastY;

    public CropImageView(Context context) {
        super(context);
        setBackgroundColor(Color.BLACK);
        dimPaint.setColor(0x99000000);
        framePaint.setColor(Color.WHITE);
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        layoutImage();
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        layoutImage();
    }

    /** Fits the picture in the view and puts the frame in its middle, 4/5 of its shorter side. */
    public void layoutImage() {
        // Until both a bitmap and a non-zero size exist, nothing is laid out; onSizeChanged calls
        // again once the view has a size.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) return;
        RectF source = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // CENTER keeps the aspect ratio; e.g. a 2000 x 1000 bitmap in a 1000 x 1000 view scales by
        // 0.5, giving imageRect (0, 250, 1000, 750) and a 400 px frame at (300, 300, 700, 700).
        matrix.setRectToRect(source, new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        matrix.mapRect(imageRect, source);
        float side = Math.min(imageRect.width(), imageRect.height()) * 0.8f;
        frame.set(imageRect.centerX() - side / 2, imageRect.centerY() - side / 2,
                imageRect.centerX() + side / 2, imageRect.centerY() + side / 2);
    }

    /** The frame in the picture's own pixels, or null before the picture is laid out. */
    public Rect getCropRect() {
        if (bitmap == null || frame.isEmpty()) return null;
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) return null;
        RectF crop = new RectF();
        inverse.mapRect(crop, frame);
        Rect rect = new Rect();
        crop.round(rect);
        // Clips rounding that runs past the bitmap's edges; no overlap gives null.
        if (!rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) return null;
        return rect;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        canvas.drawBitmap(bitmap, matrix, null);
        // Top and bottom bands span the full width, while the side strips run only between
        // frame.top and frame.bottom, so no area is dimmed twice.
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, frame.top, dimPaint);
        canvas.drawRect(imageRect.left, frame.bottom, imageRect.right, imageRect.bottom, dimPaint);
        canvas.drawRect(imageRect.left, frame.top, frame.left, frame.bottom, dimPaint);
        canvas.drawRect(frame.right, frame.top, imageRect.right, frame.bottom, dimPaint);
        canvas.drawRect(frame, framePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) return false;
        float density = getResources().getDisplayMetrics().density;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Both axes must be within the corner radius, e.g. 64 px at density 2.
                resizing = Math.abs(event.getX() - frame.right) < CORNER_DP * density
                        && Math.abs(event.getY() - frame.bottom) < CORNER_DP * density;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - lastX;
                float dy = event.getY() - lastY;
                lastX = event.getX();
                lastY = event.getY();
                if (resizing) {
                    float max = Math.min(imageRect.right - frame.left, imageRect.bottom - frame.top);
                    // Growing by the larger of dx and dy keeps the frame square; e.g. a 400 px
                    // frame dragged by (10, 30) becomes 430, capped by the room to the right and
                    // bottom of imageRect, and never below the minimum side.
                    float side = Math.max(MIN_FRAME_DP * density, Math.min(max, frame.width() + Math.max(dx, dy)));
                    frame.right = frame.left + side;
                    frame.bottom = frame.top + side;
                } else {
                    // Clamps the move so the frame stays inside imageRect; e.g. with frame.left 10
                    // px right of imageRect.left, a dx of -25 becomes -10.
                    dx = Math.max(imageRect.left - frame.left, Math.min(imageRect.right - frame.right, dx));
                    dy = Math.max(imageRect.top - frame.top, Math.min(imageRect.bottom - frame.bottom, dy));
                    frame.offset(dx, dy);
                }
                invalidate();
                return true;
            // Other actions are still consumed so the view keeps receiving the rest of the
            // gesture.
            default:
                return true;
        }
    }
}
