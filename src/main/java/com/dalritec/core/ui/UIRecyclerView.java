/*
 * Stacks a header container, whose height is the pull distance, above a FrameLayout holding a
 * RecyclerView and an overlay for state views. The caller's adapter is wrapped in a ConcatAdapter
 * with a one-row FooterAdapter that hosts the load-more view, and a data observer on that adapter
 * keeps the footer current. Touches pass through onInterceptTouchEvent and onTouchEvent, which
 * grow the header and call beginRefresh on a release past the refresh view's height; a downward
 * scroll reaching the footer calls checkLoadMore. The refreshing flag blocks both paths,
 * loadingMore and loadAlled block load-more, and the caller ends each with finishRefresh,
 * finishLoadMore or setLoadAlled.
 */
package com.dalritec.core.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ConcatAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalritec.core.R;
import com.dalritec.core.base.BaseApplication;

/**
 * A vertical list with pull-to-refresh and load-more. From the top: the refresh view (shown while
 * pulled or refreshing), then the list, whose last row is the load-more view. Over an empty list
 * it shows one state view at a time: the network error view, the loading view or the no-data view.
 * getAdapter/setAdapter are the list's own adapter; rows are found with findViewById as usual.
 */
public class UIRecyclerView extends LinearLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** The reload action of the network error view. */
    public interface OnReloadListener {
        void onReload();
    }

    /**
     * Its layout height is the pull or refresh distance; the refresh view sits at its bottom, so a
     * short header shows the lower part of that view.
     */
    public final FrameLayout headerContainer;
    public final RecyclerView listView;
    public final FrameLayout stateContainer;
    /**
     * Always the last adapter in the ConcatAdapter, giving one extra row after the caller's rows.
     */
    public final FooterAdapter footerAdapter = new FooterAdapter();
    /**
     * The caller's own adapter, unwrapped; getAdapter returns it and isEmptyList counts its rows.
     */
    public RecyclerView.Adapter adapter;

    public View refreshView;
    public View loadMoreView;
    public int noDataViewRes;
    public View noDataView;
    public int loadingViewRes = R.layout.view_recycler_loading;
    public View loadingView;
    public View errorView;

    public OnRefreshListener refreshListener;
    public OnLoadMoreListener loadMoreListener;
    public OnReloadListener reloadListener;

    public boolean refreshable = true;
    public boolean loadMoreable = true;
    public boolean refreshing;
    public boolean loadingMore;
    /**
     * Set by setLoadAlled and cleared by resetLoadAlled, which beginRefresh calls for each new
     * first page.
     */
    public boolean loadAlled;
    /**
     * Requests for each state view; updateStateView shows the first that holds in the order error,
     * loading, no data.
     */
    public boolean noDataShown;
    public boolean loadingShown;
    public boolean errorShown;

    /**
     * The y where the gesture or the pull started; reset when a pull begins so the header grows
     * from zero.
     */
    public float downY;
    public boolean pulling;
    public ValueAnimator headerAnimator;
    public final int touchSlop;

    /**
     * Only whole changes, inserts and removals are observed, the changes that can move the list
     * between empty and not empty, which updateFooter depends on.
     */
    public final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateFooter();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateFooter();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateFooter();
        }
    };

    public UIRecyclerView(Context context) {
        this(context, null);
    }

    public UIRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerContainer = new FrameLayout(context);
        // Height 0 keeps the header hidden until a pull or a refresh.
        addView(headerContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        FrameLayout body = new FrameLayout(context);
        addView(body, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        listView = new RecyclerView(context);
        listView.setLayoutManager(new LinearLayoutManager(context));
        listView.setOverScrollMode(OVER_SCROLL_NEVER);
        body.addView(listView, new FrameLayout.LayoutParams(-1, -1));
        stateContainer = new FrameLayout(context);
        // Hidden until updateStateView picks a view to show.
        stateContainer.setVisibility(GONE);
        body.addView(stateContainer, new FrameLayout.LayoutParams(-1, -1));
        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only a scroll towards the end loads more, so a layout pass never starts a load.
                if (dy > 0) checkLoadMore();
            }
        });
    }

    // ---- adapter ----

    public void setAdapter(RecyclerView.Adapter adapter) {
        // The old adapter stops notifying this view, so only the current one drives the footer.
        if (this.adapter != null) this.adapter.unregisterAdapterDataObserver(dataObserver);
        this.adapter = adapter;
        if (adapter == null) {
            // With null no ConcatAdapter is set, so the footer row goes too.
            listView.setAdapter(null);
            return;
        }
        adapter.registerAdapterDataObserver(dataObserver);
        // Rows 0 to count - 1 are the caller's; the footer row sits at adapter.getItemCount(),
        // which checkLoadMore compares with.
        listView.setAdapter(new ConcatAdapter(adapter, footerAdapter));
        updateFooter();
    }

    public RecyclerView.Adapter getAdapter() {
        return adapter;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
    }

    public void setOnReloadListener(OnReloadListener listener) {
        this.reloadListener = listener;
    }

    // ---- refresh ----

    public void setRefreshView(int layoutRes) {
        headerContainer.removeAllViews();
        refreshView = LayoutInflater.from(getContext()).inflate(layoutRes, headerContainer, false);
        headerContainer.addView(refreshView, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        // The label matches the current state when the view is swapped during a refresh.
        setRefreshLabel(refreshing ? R.string.recycler_refreshing : R.string.recycler_pull_to_refresh);
    }

    public void setRefreshable(boolean refreshable) {
        this.refreshable = refreshable;
        // Collapses the header only when no refresh is running; a running one keeps its view until
        // finishRefresh.
        if (!refreshable && !refreshing) setHeaderHeight(0);
    }

    /**
     * Shows the refresh view as if pulled and calls the refresh listener. With no network over an
     * empty list, the network error view is shown instead and the listener is not called.
     */
    public void autoRefresh() {
        if (refreshing) return;
        // The list goes to its top so the refresh view is seen above the first row.
        listView.scrollToPosition(0);
        beginRefresh();
    }

    /** Shows the refresh view without asking for a refresh (a request the page started itself). */
    public void startRefreshing() {
        // The flag is set even when the view cannot show, so pulls and load-more stay blocked
        // until finishRefresh.
        refreshing = true;
        setRefreshLabel(R.string.recycler_refreshing);
        if (refreshable && refreshView != null) animateHeaderTo(getRefreshHeight());
    }

    public void finishRefresh() {
        refreshing = false;
        setRefreshLabel(R.string.recycler_pull_to_refresh);
        animateHeaderTo(0);
    }

    public final void beginRefresh() {
        // An empty list without network shows the error view and stops here; a list with rows
        // refreshes anyway. With network, or no error layout from the app, showNetworkError
        // returns false and the refresh goes ahead.
        if (isEmptyList() && showNetworkError()) {
            finishRefresh();
            return;
        }
        // A new first page: the list may load more again.
        resetLoadAlled();
        startRefreshing();
        if (refreshListener != null) refreshListener.onRefresh();
    }

    public final int getRefreshHeight() {
        if (refreshView == null) return 0;
        // Measured at the view's own width and unbounded height; before the first layout the width
        // is 0 and is left unspecified.
        int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        refreshView.measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return refreshView.getMeasuredHeight();
    }

    public final void setHeaderHeight(int height) {
        ViewGroup.LayoutParams lp = headerContainer.getLayoutParams();
        // Negative heights, such as a pull that went back above its start, clamp to 0.
        lp.height = Math.max(0, height);
        headerContainer.setLayoutParams(lp);
    }

    public final void animateHeaderTo(int height) {
        // A running animation is stopped first so two animators never set the height at once.
        if (headerAnimator != null) headerAnimator.cancel();
        int from = headerContainer.getLayoutParams().height;
        // No animator is made when the header already has the target height.
        if (from == height) return;
        headerAnimator = ValueAnimator.ofInt(from, height);
        headerAnimator.setDuration(200);
        headerAnimator.addUpdateListener(a -> setHeaderHeight((Integer) a.getAnimatedValue()));
        headerAnimator.start();
    }

    public final void setRefreshLabel(int textRes) {
        if (refreshView == null) return;
        TextView label = refreshView.findViewById(R.id.recycler_state_label);
        if (label != null) label.setText(textRes);
        View progress = refreshView.findViewById(R.id.recycler_state_progress);
        // The spinner shows only while refreshing; INVISIBLE keeps its space so the label does not
        // shift.
        if (progress != null) progress.setVisibility(refreshing ? VISIBLE : INVISIBLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Disabled, refreshing or without a refresh view, nothing is intercepted and touches reach
        // the list as usual.
        if (!refreshable || refreshing || refreshView == null) return false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // A pull starts only for a downward move past the touch slop while the list cannot
                // scroll further up, that is, while it is at its top.
                if (ev.getY() - downY > touchSlop && !listView.canScrollVertically(-1)) {
                    pulling = true;
                    downY = ev.getY();
                    if (headerAnimator != null) headerAnimator.cancel();
                }
                break;
            default:
                break;
        }
        // Returning true takes the gesture from the list, so the following moves arrive in
        // onTouchEvent.
        return pulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pulling) return super.onTouchEvent(ev);
        int refreshHeight = getRefreshHeight();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The view follows the finger at half speed.
                int height = (int) ((ev.getY() - downY) / 2);
                setHeaderHeight(height);
                setRefreshLabel(height >= refreshHeight ? R.string.recycler_release_to_refresh
                        : R.string.recycler_pull_to_refresh);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pulling = false;
                // Only a release, not a cancel, at or past the refresh view's full height starts a
                // refresh; a refresh view of zero height never does.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP
                        && headerContainer.getLayoutParams().height >= refreshHeight && refreshHeight > 0) {
                    beginRefresh();
                } else {
                    // Otherwise the header slides back to 0.
                    animateHeaderTo(0);
                }
                return true;
            default:
                return true;
        }
    }

    // ---- load more ----

    public void setLoadMoreView(int layoutRes) {
        // Inflated against the list for its layout params, then placed in the footer row by
        // FooterAdapter.
        loadMoreView = LayoutInflater.from(getContext()).inflate(layoutRes, listView, false);
        // Rebinds the footer row so the new view replaces the old one.
        footerAdapter.notifyDataSetChanged();
        updateFooter();
    }

    public void setLoadMoreable(boolean loadMoreable) {
        this.loadMoreable = loadMoreable;
        updateFooter();
    }

    public void finishLoadMore() {
        loadingMore = false;
        updateFooter();
    }

    /** Everything is loaded: the load-more view says so and asks for no more. */
    public void setLoadAlled() {
        loadAlled = true;
        // Clears loadingMore too, so the label switches to the all-loaded text.
        loadingMore = false;
        updateFooter();
    }

    public void resetLoadAlled() {
        loadAlled = false;
        updateFooter();
    }

    public final void checkLoadMore() {
        // Nothing starts while disabled, already loading, all loaded, refreshing, without a view
        // or listener, or over an empty list.
        if (!loadMoreable || loadingMore || loadAlled || refreshing || loadMoreView == null
                || loadMoreListener == null || isEmptyList()) return;
        RecyclerView.LayoutManager lm = listView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) return;
        int last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        // Example: with 20 caller rows the footer is row 20, and loading starts only once row 20
        // is the last visible one.
        if (last < adapter.getItemCount()) return;
        // Set before the post, so further scroll events before the listener runs do not post a
        // second load.
        loadingMore = true;
        updateFooter();
        // Posted: the listener may change the adapter, which is not allowed inside a scroll.
        post(() -> loadMoreListener.onLoadMore());
    }

    public final void updateFooter() {
        if (loadMoreView == null) return;
        // Hidden over an empty list, where the state views take its place.
        loadMoreView.setVisibility(loadMoreable && !isEmptyList() ? VISIBLE : GONE);
        View progress = loadMoreView.findViewById(R.id.recycler_state_progress);
        if (progress != null) progress.setVisibility(loadingMore ? VISIBLE : GONE);
        TextView label = loadMoreView.findViewById(R.id.recycler_state_label);
        if (label != null) {
            // The all-loaded text wins over the loading text, then the idle prompt.
            label.setText(loadAlled ? R.string.recycler_load_alled
                    : loadingMore ? R.string.recycler_loading_more : R.string.recycler_pull_to_load_more);
        }
    }

    public final boolean isEmptyList() {
        // A missing adapter counts as empty.
        return adapter == null || adapter.getItemCount() <= 0;
    }

    /** The one row after the list's own rows: a holder of the load-more view. */
    public class FooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public int getItemCount() {
            // Always one row; with no load-more view it binds as an empty holder.
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            FrameLayout holderView = new FrameLayout(parent.getContext());
            holderView.setLayoutParams(new RecyclerView.LayoutParams(-1, -2));
            return new RecyclerView.ViewHolder(holderView) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            FrameLayout holderView = (FrameLayout) holder.itemView;
            // The single load-more view moves into whichever holder is bound, after being detached
            // from any earlier parent.
            holderView.removeAllViews();
            if (loadMoreView == null) return;
            if (loadMoreView.getParent() instanceof ViewGroup) {
                ((ViewGroup) loadMoreView.getParent()).removeView(loadMoreView);
            }
            holderView.addView(loadMoreView, new FrameLayout.LayoutParams(-1, -2));
        }
    }

    // ---- state views ----

    public void setNoDataView(int layoutRes) {
        setNoDataView(layoutRes, false);
    }

    /** With show set, the no-data view is shown at once. */
    public void setNoDataView(int layoutRes, boolean show) {
        noDataViewRes = layoutRes;
        // A set view is dropped and is inflated again from the new layout when next needed.
        noDataView = null;
        if (show) {
            showNoDataView();
        } else {
            updateStateView();
        }
    }

    public View getNoDataView() {
        // Inflated lazily on first use; a zero layout gives null, and then nothing is shown for no
        // data.
        if (noDataView == null && noDataViewRes != 0) {
            noDataView = LayoutInflater.from(getContext()).inflate(noDataViewRes, stateContainer, false);
        }
        return noDataView;
    }

    public View findNoDataViewById(int id) {
        View view = getNoDataView();
        return view == null ? null : view.findViewById(id);
    }

    public void showNoDataView() {
        noDataShown = true;
        updateStateView();
    }

    public void hideNoDataView() {
        noDataShown = false;
        updateStateView();
    }

    public boolean hasLoadingView() {
        return loadingViewRes != 0;
    }

    public void showLoadingView() {
        loadingShown = true;
        updateStateView();
    }

    public void hideLoadingView() {
        loadingShown = false;
        updateStateView();
    }

    /**
     * Shows the app's network error view (BaseApplication.getNoNetworkLayout) when there is no
     * network. Its reload action (getNetworkErrorActionId) clears it and reloads.
     */
    public final boolean showNetworkError() {
        // Returns false and shows nothing when there is network or the app gives no layout; a
        // missing BaseApplication counts as connected.
        if (hasConnectedNetwork()) return false;
        BaseApplication<?> app = BaseApplication.getInstance();
        int layoutRes = app == null ? 0 : app.getNoNetworkLayout();
        if (layoutRes == 0) return false;
        // Inflated once; later calls reuse the view and its click listener.
        if (errorView == null) {
            errorView = LayoutInflater.from(getContext()).inflate(layoutRes, stateContainer, false);
            View action = errorView.findViewById(app.getNetworkErrorActionId());
            if (action != null) action.setOnClickListener(v -> {
                // The error view is cleared before reloading, so a reload that fails can show it
                // again; autoRefresh checks the network once more through beginRefresh.
                clearErrorState();
                if (reloadListener != null) {
                    reloadListener.onReload();
                } else {
                    autoRefresh();
                }
            });
        }
        errorShown = true;
        updateStateView();
        return true;
    }

    public void clearErrorState() {
        errorShown = false;
        updateStateView();
    }

    public final boolean hasConnectedNetwork() {
        BaseApplication<?> app = BaseApplication.getInstance();
        // Without a BaseApplication instance the network is taken as connected.
        return app == null || app.hasConnectedNetwork();
    }

    /** The error view comes first, then the loading view, then the no-data view. */
    public final void updateStateView() {
        View state = null;
        if (errorShown) {
            state = errorView;
        } else if (loadingShown && hasLoadingView()) {
            if (loadingView == null) {
                loadingView = LayoutInflater.from(getContext()).inflate(loadingViewRes, stateContainer, false);
            }
            state = loadingView;
        } else if (noDataShown) {
            state = getNoDataView();
        }
        // With nothing requested the overlay is emptied and hidden, leaving the list visible.
        if (state == null) {
            stateContainer.removeAllViews();
            stateContainer.setVisibility(GONE);
            return;
        }
        // The view is swapped only when the chosen one is not already shown, so each update does
        // not re-add it.
        if (state.getParent() != stateContainer) {
            stateContainer.removeAllViews();
            stateContainer.addView(state);
        }
        stateContainer.setVisibility(VISIBLE);
    }

    // ---- rows ----

    /**
     * Action 0: the row holding view grows by data pixels; the list scrolls as far as needed to
     * show the whole row.
     */
    public void updateItem(View view, int action, int data) {
        if (action != 0 || view == null) return;
        // Example: list 800px high, row bottom 700, growth 250, overflow 150; with row top 100 the
        // list scrolls 150, with top 40 only 40, so the row's top stays on screen.
        int overflow = view.getBottom() + data - listView.getHeight();
        if (overflow > 0) listView.smoothScrollBy(0, Math.min(overflow, Math.max(0, view.getTop())));
    }
}
