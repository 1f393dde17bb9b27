/*
 * Caps the height this FrameLayout offers its children while measuring, with the cap read from
 * android:maxHeight or given by setMaxHeight; zero or less means no cap.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A FrameLayout no taller than android:maxHeight (from its layout) or setMaxHeight; with neither
 * it is as tall as its content asks.
 */
public class UIMaximumHeightView extends FrameLayout {
    public int maxHeight;

    public UIMaximumHeightView(Context context) {
        super(context);
    }

    public UIMaximumHeightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.maxHeight});
        // Zero when the attribute is absent, which leaves measuring untouched.
        maxHeight = a.getDimensionPixelSize(0, 0);
        a.recycle();
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxHeight > 0) {
            int size = MeasureSpec.getSize(heightMeasureSpec);
            int mode = MeasureSpec.getMode(heightMeasureSpec);
            // Example with maxHeight 300: AT_MOST 500 becomes AT_MOST 300, EXACTLY 500 becomes
            // EXACTLY 300, UNSPECIFIED becomes AT_MOST 300, and AT_MOST 200 is left alone.
            if (mode == MeasureSpec.UNSPECIFIED || size > maxHeight) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight,
                        mode == MeasureSpec.EXACTLY ? MeasureSpec.EXACTLY : MeasureSpec.AT_MOST);
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
