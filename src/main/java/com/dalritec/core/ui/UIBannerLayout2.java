/*
 * Shows banner pictures in a ViewPager whose pages are views built once per item by the create
 * listener and kept in itemViews, with a row of dots laid over the bottom edge. setBannerItems
 * rebuilds items, itemViews and the dots together, so all three stay the same length, and the
 * pager adapter only hands out the kept views. A page change and a colour change both repaint the
 * dots through updatePoints. The create listener must be set before setBannerItems, since the
 * views are made there. When givenRatio is above zero, onMeasure fixes the height from the width.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BannerItem;
import unnamed.OnBannerCreateItemViewListener;
import unnamed.OnBannerItemClickListener;

/**
 * Banner pictures side by side, swiped one at a time, with a row of points under them that marks
 * the current one. Each picture's view comes from the create listener; its image URL goes into
 * the first SimpleDraweeView of that view. With a given ratio, the height is width / ratio.
 */
public class UIBannerLayout2 extends FrameLayout {
    public final ViewPager viewPager;
    public final LinearLayout pointsView;
    /**
     * Filled in step by setBannerItems, so index i of items matches index i of itemViews; an item
     * whose view came back null is in neither.
     */
    public final List<BannerItem> items = new ArrayList<>();
    public final List<View> itemViews = new ArrayList<>();
    public OnBannerCreateItemViewListener<BannerItem> createItemViewListener;
    public OnBannerItemClickListener itemClickListener;
    /**
     * Both colours are ARGB ints and are read each time updatePoints paints the dots.
     */
    public int pointColor = 0xccf4f4f4;
    public int pointSelectedColor = 0xff43adc8;
    /**
     * Width divided by height; zero or less leaves the height to the parent's measure spec.
     */
    public float givenRatio;

    public UIBannerLayout2(Context context) {
        this(context, null);
    }

    public UIBannerLayout2(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        // The adapter serves the views kept in itemViews instead of making new ones, so a page
        // shown again is the same view object.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return itemViews.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = itemViews.get(position);
                // A kept view may still sit in a container from an earlier instantiate; it is
                // detached first, since addView throws for a view that already has a parent.
                if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public int getItemPosition(Object object) {
                // After setBannerItems clears the lists an old view is no longer found, and
                // POSITION_NONE makes the pager drop it on notifyDataSetChanged; a kept view keeps
                // its index.
                int index = itemViews.indexOf(object);
                return index < 0 ? POSITION_NONE : index;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updatePoints();
            }
        });
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        pointsView = new LinearLayout(context);
        pointsView.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        // The dots sit centred, 6dp above the bottom edge, over the pictures.
        lp.bottomMargin = dpToPx(6);
        addView(pointsView, lp);
    }

    /** The colour of the points, then that of the current one (ARGB). */
    public void setPointColor(int color, int selectedColor) {
        this.pointColor = color;
        this.pointSelectedColor = selectedColor;
        // Repaints at once so the new colours show without waiting for a page change.
        updatePoints();
    }

    public void setGivenRatio(float ratio) {
        this.givenRatio = ratio;
        // A new layout pass lets onMeasure apply the new ratio.
        requestLayout();
    }

    public void setOnBannerCreateItemViewListener(OnBannerCreateItemViewListener<BannerItem> listener) {
        this.createItemViewListener = listener;
    }

    public void setOnBannerItemClickListener(OnBannerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setBannerItems(BannerItem[] banners) {
        // Old items and views go first, so with a null array or no create listener the banner ends
        // up empty.
        items.clear();
        itemViews.clear();
        if (banners != null && createItemViewListener != null) {
            for (final BannerItem item : banners) {
                // The position argument is 0 for every item.
                View view = createItemViewListener.onCreateItemView(viewPager, 0, item);
                // A null view skips the item entirely: it gets no page and no dot.
                if (view == null) continue;
                SimpleDraweeView image = findImageView(view);
                // Only the first SimpleDraweeView found depth-first gets the URL; a view without
                // one is shown as the listener built it.
                if (image != null) image.setImageURI(item.getImageUrl());
                view.setOnClickListener(v -> {
                    // The click listener is read when the click happens, so it may be set after
                    // the items.
                    if (itemClickListener != null) itemClickListener.onItemClick(item);
                });
                items.add(item);
                itemViews.add(view);
            }
        }
        // The adapter must hear of the new list before setCurrentItem, so the pager restarts at
        // the first picture.
        viewPager.getAdapter().notifyDataSetChanged();
        viewPager.setCurrentItem(0, false);
        pointsView.removeAllViews();
        // One picture needs no points.
        int count = itemViews.size() > 1 ? itemViews.size() : 0;
        for (int i = 0; i < count; i++) {
            View point = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dpToPx(6), dpToPx(6));
            lp.leftMargin = lp.rightMargin = dpToPx(3);
            pointsView.addView(point, lp);
        }
        // Marks dot 0 as current, matching the setCurrentItem(0) above.
        updatePoints();
    }

    public final SimpleDraweeView findImageView(View view) {
        // Depth-first, pre-order: the view itself first, then each child in turn.
        if (view instanceof SimpleDraweeView) return (SimpleDraweeView) view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                SimpleDraweeView found = findImageView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    public final void updatePoints() {
        int current = viewPager.getCurrentItem();
        for (int i = 0; i < pointsView.getChildCount(); i++) {
            // Each dot gets a fresh oval drawable coloured by whether its index equals the pager's
            // current item; with no dots the loop does nothing.
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == current ? pointSelectedColor : pointColor);
            pointsView.getChildAt(i).setBackground(dot);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (givenRatio > 0 && width > 0) {
            // Example: width 1080 and ratio 2.0 give an exact height of 540; the cast truncates,
            // so width 1000 and ratio 3.0 give 333.
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (width / givenRatio), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public final int dpToPx(float dp) {
        // Rounds to the nearest pixel: 6dp at density 2.75 is 16.5 + 0.5, so 17px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
