/*
 * Builds the page frame in code as a vertical stack of three children: the toolbar, a one-pixel
 * line under it and a content frame. When the container is inflated from a layout, onFinishInflate
 * moves the layout's own children into that frame. Toolbar menu clicks are passed to menuListener
 * as group and item ids. The setters otherwise change the toolbar, its line and the content.
 */
package com.dalritec.core.base;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import unnamed.ToolbarMenuListener;

/**
 * Root view of every page and activity: a toolbar and its bottom line over the content.
 */
public class RootContainer extends LinearLayout {
    /**
     * Starts with a white background and black title; setToolbarBackground can replace the
     * background.
     */
    public final Toolbar toolbar;
    public final View bottomLine;
    public final FrameLayout contentContainer;
    public View rightView;
    /**
     * May be null; menu clicks are still consumed then.
     */
    public ToolbarMenuListener menuListener;

    public RootContainer(Context context) {
        this(context, null);
    }

    /** As the root of a layout: the layout's own child views go into the content area. */
    public RootContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        toolbar = new Toolbar(context);
        toolbar.setBackgroundColor(Color.WHITE);
        toolbar.setTitleTextColor(Color.BLACK);
        addView(toolbar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        bottomLine = new View(context);
        bottomLine.setBackgroundColor(0xFFE5E5E5);
        // Height is one raw pixel, not density-scaled.
        addView(bottomLine, new LayoutParams(LayoutParams.MATCH_PARENT, 1));
        contentContainer = new FrameLayout(context);
        // Zero height with weight 1 gives the content all the space left below the toolbar and
        // line.
        addView(contentContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        toolbar.setOnMenuItemClickListener(item -> {
            if (menuListener != null) menuListener.onMenuItemClick(item.getGroupId(), item.getItemId());
            // Returns true even without a listener, so every menu click counts as handled.
            return true;
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Indexes 0 to 2 hold the views added in the constructor, and inflated children are
        // appended after them. Taking index 3 each time moves them in their layout order.
        while (getChildCount() > 3) {
            View child = getChildAt(3);
            removeViewAt(3);
            contentContainer.addView(child);
        }
    }

    public final FrameLayout getContentContainer() {
        return contentContainer;
    }

    public final void setContent(View content) {
        contentContainer.removeAllViews();
        // -1 is MATCH_PARENT; any earlier content is removed first, so only one content view
        // exists.
        contentContainer.addView(content, new FrameLayout.LayoutParams(-1, -1));
    }

    public final Toolbar getToolbar() {
        return toolbar;
    }

    public final void setToolbarVisible(boolean visible) {
        // The line is hidden together with the toolbar.
        toolbar.setVisibility(visible ? VISIBLE : GONE);
        bottomLine.setVisibility(visible ? VISIBLE : GONE);
    }

    public final void setTitle(CharSequence title) {
        toolbar.setTitle(title);
    }

    public final void setBackAction(Runnable action) {
        // The action must be non-null; it runs on each navigation click.
        toolbar.setNavigationOnClickListener(v -> action.run());
    }

    public final void setBackVisible(boolean visible) {
        if (visible) {
            // Uses the back-arrow icon bundled with AppCompat.
            toolbar.setNavigationIcon(androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        } else {
            toolbar.setNavigationIcon((Drawable) null);
        }
    }

    public final void setBottomLineVisible(boolean visible) {
        bottomLine.setVisibility(visible ? VISIBLE : GONE);
    }

    public final void setMenuListener(ToolbarMenuListener listener) {
        this.menuListener = listener;
    }

    public final void setMenu(int menuRes) {
        // Clearing first keeps repeated calls from stacking items from several menus.
        toolbar.getMenu().clear();
        toolbar.inflateMenu(menuRes);
    }

    public final void setRightView(View view) {
        // The previous right view is removed, so at most one set this way stays in the toolbar.
        if (rightView != null) toolbar.removeView(rightView);
        rightView = view;
        toolbar.addView(view, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, android.view.Gravity.END));
    }

    public final void setCustomView(View view) {
        // The title is cleared so it does not show beside the full-size custom view.
        toolbar.setTitle(null);
        toolbar.addView(view, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public final void setToolbarBackground(Drawable background) {
        toolbar.setBackground(background);
    }
}
