/*
 * Base for custom view groups that runs one init sequence from every constructor. It first calls
 * setWillNotDraw(false) so onDraw is called, then the onInit hook, then onInitAttributes with the
 * attribute set, which is null for the code-only constructor.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

@SuppressWarnings("unused")
public abstract class BaseViewGroup extends ViewGroup {
    public BaseViewGroup(Context context) {
        super(context);
        init();
        initAttributes(null);
    }

    public void onInit() {
    }

    public void onInitAttributes(AttributeSet attrs) {
    }

    /**
     * Empty, so children are not positioned unless a subclass overrides this.
     */
    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
    }

    public int dpToPx(float dpSize) {
        Resources resources = getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        float density = displayMetrics.density;
        // Rounds to the nearest pixel: 10dp at density 2.75 gives 27.5 + 0.5 = 28px.
        return (int)(dpSize * density + 0.5f);
    }

    public final void init() {
        setWillNotDraw(false);
        onInit();
    }

    public final void initAttributes(AttributeSet attrs) {
        onInitAttributes(attrs);
    }

    public BaseViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        initAttributes(attrs);
    }

    public BaseViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        initAttributes(attrs);
    }
}
