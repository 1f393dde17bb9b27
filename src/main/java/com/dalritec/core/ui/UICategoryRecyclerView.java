/*
 * Stacks a TabLayout, a fixed top container and a ViewPager vertically, and keeps three parallel
 * lists in step: categories, pages (one built page per category) and the tabs. setCategories
 * rebuilds all three; until then tab strip and pager are empty. Tabs and pager follow each other
 * through TabLayout's stock listeners, and one more tab listener clears badges marked auto-hide.
 * Title lookups scan categories and take the tab at the same index, so they rely on the tabs being
 * built in category order. The adapter class, fragment, top container listener and refresh and
 * load-more layouts are read only while a page is built, so set them before setCategories.
 */
package com.dalritec.core.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalritec.core.R;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.HostAttachable;
import unnamed.HostFragment;

/**
 * A tab strip of Categories over a pager with one UIRecyclerView per Category. Each list gets its
 * own adapter, made from the class given to setContentAdapterClass (a public no-argument
 * constructor); an adapter that is HostAttachable is handed the page given to setFragment. Tabs
 * are found by their Category title.
 */
public class UICategoryRecyclerView extends LinearLayout {
    /** Events of the list of one Category. */
    public static abstract class OnCategoryRecyclerListener {
        /** The list exists and has its adapter; nothing is loaded yet. */
        public void onRecyclerCreated(Category category, UIRecyclerView recyclerView) {
        }

        /**
         * Called from the list's refresh listener, after the list has started showing its refresh
         * view.
         */
        public void onRefresh(Category category, UIRecyclerView recyclerView) {
        }

        /**
         * Called when the list is scrolled down to its load-more row, posted after the scroll.
         */
        public void onLoadMore(Category category, UIRecyclerView recyclerView) {
        }

        /** The reload action of the list's network error view. */
        public void onReload(Category category, UIRecyclerView recyclerView) {
        }
    }

    /** Per list set-up given with setCategories, run after onRecyclerCreated. */
    public interface OnRecyclerSetupListener {
        /**
         * Runs for each page every time setCategories builds it.
         */
        void onRecyclerSetup(Category category, UIRecyclerView recyclerView);
    }

    /** A view above the list of one Category, or null for none. */
    public interface OnCreateRecyclerTopContainerListener {
        /**
         * The second argument is the page's vertical LinearLayout, not the ViewPager; a returned
         * view is added to it above the list.
         */
        View onCreateRecyclerTopContainer(Category category, ViewGroup pager);
    }

    public interface OnCategoryClickListener {
        void onCategoryClick(Category category);
    }

    public final TabLayout tabLayout;
    public final FrameLayout pagerTopContainer;
    public final ViewPager viewPager;
    /**
     * After setCategories, index i of categories, pages and the tab strip all refer to the same
     * Category.
     */
    public final List<Category> categories = new ArrayList<>();
    public final List<View> pages = new ArrayList<>();
    /**
     * Titles whose badge is cleared when their tab is selected; emptied on each setCategories.
     */
    public final Set<String> autoHideBadges = new HashSet<>();

    /**
     * Handed to adapters that are HostAttachable when each page's adapter is made.
     */
    public HostFragment fragment;
    public Class<? extends RecyclerView.Adapter> contentAdapterClass;
    /**
     * A zero layout leaves the page's list without a refresh or load-more view, which turns
     * pull-to-refresh or load-more off in UIRecyclerView.
     */
    public int refreshViewRes = R.layout.view_recycler_refresh;
    public int loadMoreViewRes = R.layout.view_recycler_loadmore;
    public OnCategoryRecyclerListener recyclerListener;
    public OnCreateRecyclerTopContainerListener topContainerListener;
    public OnCategoryClickListener categoryClickListener;
    public ViewPager.OnPageChangeListener pageChangeListener;

    /**
     * Both colours and the size are applied to each tab by updateTabs.
     */
    public int tabTextColor;
    public int tabTextSelectedColor;
    public float tabTextSizeSp = 15;

    /**
     * Serves the pages built by setCategories instead of creating views, so a page the pager
     * removes is the same view when it comes back.
     */
    public final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = pages.get(position);
            // A page may still sit in the container from an earlier instantiate; it is detached
            // first, since addView throws for a view that already has a parent.
            if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            // A page replaced by setCategories is no longer found, and POSITION_NONE makes the
            // pager drop it on notifyDataSetChanged.
            int index = pages.indexOf(object);
            return index < 0 ? POSITION_NONE : index;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles come from categories, which has the same length as pages once setCategories
            // is done.
            return categories.get(position).title;
        }
    };

    public UICategoryRecyclerView(Context context) {
        this(context, null);
    }

    public UICategoryRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        tabTextColor = getResources().getColor(R.color.coreui_tab_text);
        tabTextSelectedColor = getResources().getColor(R.color.coreui_tab_text_selected);
        tabLayout = new TabLayout(context);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        // The selected text colour also colours the indicator here.
        tabLayout.setSelectedTabIndicatorColor(tabTextSelectedColor);
        addView(tabLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        pagerTopContainer = new FrameLayout(context);
        addView(pagerTopContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        viewPager = new ViewPager(context);
        viewPager.setAdapter(pagerAdapter);
        // Height 0 with weight 1 gives the pager whatever the tabs and the top container leave.
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        // Two-way link: a swipe selects the matching tab, and selecting a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int position = tab.getPosition();
                if (position >= 0 && position < categories.size()) {
                    String title = categories.get(position).title;
                    // Clearing the badge with an empty text also removes the title from
                    // autoHideBadges, so it fires once.
                    if (autoHideBadges.contains(title)) setCategoryBadge(title, "", false);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    // ---- set-up ----

    public void setFragment(HostFragment fragment) {
        this.fragment = fragment;
    }

    public void setContentAdapterClass(Class<? extends RecyclerView.Adapter> adapterClass) {
        this.contentAdapterClass = adapterClass;
    }

    public void setRefreshView(int layoutRes) {
        this.refreshViewRes = layoutRes;
    }

    public void setLoadMoreView(int layoutRes) {
        this.loadMoreViewRes = layoutRes;
    }

    public void setOnCategoryRecyclerListener(OnCategoryRecyclerListener listener) {
        this.recyclerListener = listener;
    }

    public void setOnCreateRecyclerTopContainerListener(OnCreateRecyclerTopContainerListener listener) {
        this.topContainerListener = listener;
    }

    public void setOnCategoryClickListener(OnCategoryClickListener listener) {
        this.categoryClickListener = listener;
    }

    /** Replaces the page listener set before. */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        // Removed first so that at most one listener set here is attached at a time.
        if (pageChangeListener != null) viewPager.removeOnPageChangeListener(pageChangeListener);
        pageChangeListener = listener;
        if (listener != null) viewPager.addOnPageChangeListener(listener);
    }

    /** A view between the tabs and the pages. */
    public void setPagerTopContextView(int layoutRes) {
        // Earlier content is removed, so only the last inflated layout is shown.
        pagerTopContainer.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, pagerTopContainer, true);
    }

    /** Tabs share the width equally instead of scrolling. */
    public void setCategoryItemEqually() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
    }

    public void setSlidingTabTextSelectedColor(int color) {
        tabTextSelectedColor = color;
        // updateTabs rebuilds every tab's colour state list from this and tabTextColor.
        updateTabs();
    }

    public void setSlidingTabIndicatorColor(int color) {
        tabLayout.setSelectedTabIndicatorColor(color);
    }

    /** The indicator stops this many dp short of each side of its tab. */
    public void setSlidingTabIndicatorLRPadding(int paddingDp) {
        int inset = dpToPx(paddingDp);
        GradientDrawable line = new GradientDrawable();
        line.setColor(tabTextSelectedColor);
        // The line takes the selected text colour as it is now; a later
        // setSlidingTabTextSelectedColor does not recolour it. Example: 10dp at density 3 insets
        // 30px on each side.
        tabLayout.setSelectedTabIndicator(new InsetDrawable(line, inset, 0, inset, 0));
        // The indicator height is fixed at 2dp here.
        tabLayout.setSelectedTabIndicatorHeight(dpToPx(2));
    }

    public void setSlidingTabViewTextSizeSp(float sizeSp) {
        tabTextSizeSp = sizeSp;
        updateTabs();
    }

    /**
     * Builds a tab and a list for each Category, in order, replacing those there were. Each new
     * list is passed to onRecyclerCreated and then to setup (when given).
     */
    public void setCategories(List<Category> categories, OnRecyclerSetupListener setup) {
        // Kept so the same position stays selected when it still exists among the new pages.
        int current = viewPager.getCurrentItem();
        this.categories.clear();
        this.categories.addAll(categories);
        autoHideBadges.clear();
        List<View> newPages = new ArrayList<>();
        // Each page is built here, calling onRecyclerCreated and setup for each category in order.
        for (Category category : this.categories) newPages.add(createPage(category, setup));
        // The pager must hear of the new pages before the tabs change, since a tab change moves it.
        pages.clear();
        pages.addAll(newPages);
        pagerAdapter.notifyDataSetChanged();
        tabLayout.removeAllTabs();
        for (final Category category : this.categories) {
            TabLayout.Tab tab = tabLayout.newTab();
            // The custom layout holds the title, count, point and badge views that updateTabs,
            // setCategoryBadge and setCategoryCount look up.
            tab.setCustomView(R.layout.view_category_tab);
            tab.view.setOnClickListener(v -> {
                if (categoryClickListener != null) categoryClickListener.onCategoryClick(category);
            });
            // Tabs are added unselected; one selection is made below once all exist.
            tabLayout.addTab(tab, false);
        }
        updateTabs();
        // Keeps every page alive beside the current one: with 5 pages the limit is 4; with 0 or 1
        // page it is 1, the lowest the pager takes.
        viewPager.setOffscreenPageLimit(Math.max(1, pages.size() - 1));
        if (pages.size() > 0) {
            // Example: index 3 was current and there are now 2 pages, so item 0 is chosen.
            int item = current < pages.size() ? current : 0;
            viewPager.setCurrentItem(item, false);
            TabLayout.Tab tab = tabLayout.getTabAt(item);
            // The tab is selected as well, since all tabs were added unselected.
            if (tab != null) tab.select();
        }
    }

    public final View createPage(final Category category, OnRecyclerSetupListener setup) {
        LinearLayout page = new LinearLayout(getContext());
        page.setOrientation(VERTICAL);
        if (topContainerListener != null) {
            // The top view, if any, goes above the list and keeps its own height; the list takes
            // the rest by weight.
            View top = topContainerListener.onCreateRecyclerTopContainer(category, page);
            if (top != null) page.addView(top);
        }
        final UIRecyclerView recyclerView = new UIRecyclerView(getContext());
        page.addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        if (refreshViewRes != 0) recyclerView.setRefreshView(refreshViewRes);
        if (loadMoreViewRes != 0) recyclerView.setLoadMoreView(loadMoreViewRes);
        // Every page gets its own new adapter instance, or none when no class is set.
        recyclerView.setAdapter(createContentAdapter());
        // These listeners read recyclerListener when the event happens, so a later
        // setOnCategoryRecyclerListener also reaches existing pages; onRecyclerCreated below is
        // called only at build time.
        recyclerView.setOnRefreshListener(() -> {
            if (recyclerListener != null) recyclerListener.onRefresh(category, recyclerView);
        });
        recyclerView.setOnLoadMoreListener(() -> {
            if (recyclerListener != null) recyclerListener.onLoadMore(category, recyclerView);
        });
        recyclerView.setOnReloadListener(() -> {
            if (recyclerListener != null) recyclerListener.onReload(category, recyclerView);
        });
        if (recyclerListener != null) recyclerListener.onRecyclerCreated(category, recyclerView);
        // setup always runs after onRecyclerCreated, on a list that already has its adapter and
        // listeners.
        if (setup != null) setup.onRecyclerSetup(category, recyclerView);
        return page;
    }

    public final RecyclerView.Adapter createContentAdapter() {
        if (contentAdapterClass == null) return null;
        RecyclerView.Adapter adapter;
        try {
            // A missing constructor, an inaccessible or abstract class, and an exception thrown
            // inside the constructor are all ReflectiveOperationExceptions and end in an
            // IllegalStateException.
            adapter = contentAdapterClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No public no-argument constructor: " + contentAdapterClass, e);
        }
        // The adapter receives whatever fragment is set at this moment, null if setFragment was
        // never called.
        if (adapter instanceof HostAttachable) ((HostAttachable) adapter).attachHost(fragment);
        return adapter;
    }

    // ---- tabs ----

    public int getCurrentItem() {
        return viewPager.getCurrentItem();
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        viewPager.setCurrentItem(item, smoothScroll);
    }

    /**
     * A badge on the tab titled title: "point" is a dot, an empty text removes it, any other text
     * is shown as it is. With autoHide the badge goes once that tab is selected.
     */
    public void setCategoryBadge(String title, String badge, boolean autoHide) {
        // An unknown title, or one with no custom tab view, changes nothing.
        View tabView = findTabView(title);
        if (tabView == null) return;
        boolean empty = badge == null || badge.length() == 0;
        boolean point = "point".equals(badge);
        // Example: "3" shows the text and hides the dot; "point" shows the dot and hides the text;
        // "" or null hides both and drops the title from autoHideBadges. A non-empty badge with
        // autoHide false leaves a title already in the set there.
        if (empty) {
            autoHideBadges.remove(title);
        } else if (autoHide) {
            autoHideBadges.add(title);
        }
        tabView.findViewById(R.id.category_tab_point).setVisibility(point ? VISIBLE : GONE);
        TextView badgeView = tabView.findViewById(R.id.category_tab_badge);
        badgeView.setText(empty || point ? "" : badge);
        badgeView.setVisibility(empty || point ? GONE : VISIBLE);
    }

    /** The number beside the title of the tab titled title; an empty text hides it. */
    public void setCategoryCount(String title, String count) {
        View tabView = findTabView(title);
        // An unknown title changes nothing.
        if (tabView == null) return;
        TextView countView = tabView.findViewById(R.id.category_tab_count);
        boolean empty = count == null || count.length() == 0;
        countView.setText(empty ? "" : count);
        countView.setVisibility(empty ? GONE : VISIBLE);
    }

    public final View findTabView(String title) {
        // Only indices present in both categories and the tabs are checked; the first category
        // with a matching title wins, so duplicate titles reach the first such tab only. A null
        // title never matches.
        for (int i = 0; i < categories.size() && i < tabLayout.getTabCount(); i++) {
            Category category = categories.get(i);
            if (category.title != null && category.title.equals(title)) {
                TabLayout.Tab tab = tabLayout.getTabAt(i);
                return tab == null ? null : tab.getCustomView();
            }
        }
        return null;
    }

    public final void updateTabs() {
        // The selected state is listed first because a ColorStateList takes the first matching
        // entry, and the empty state set matches any state.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[0]},
                new int[]{tabTextSelectedColor, tabTextColor});
        for (int i = 0; i < categories.size() && i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            View tabView = tab == null ? null : tab.getCustomView();
            if (tabView == null) continue;
            Category category = categories.get(i);
            TextView titleView = tabView.findViewById(R.id.category_tab_title);
            titleView.setText(category.title);
            titleView.setTextColor(colors);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSizeSp);
            TextView countView = tabView.findViewById(R.id.category_tab_count);
            countView.setTextColor(colors);
            // The Category's count fills the count view only while it is empty, so a text set by
            // setCategoryCount is kept; a count of 0 or less sets nothing.
            if (countView.getText().length() == 0 && category.count > 0) {
                setCategoryCount(category.title, String.valueOf(category.count));
            }
        }
    }

    public final int dpToPx(float dp) {
        // Rounds to the nearest pixel: 2dp at density 2.75 is 5.5 + 0.5, so 6px.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
