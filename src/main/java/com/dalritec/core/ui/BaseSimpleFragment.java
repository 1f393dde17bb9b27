/*
 * Builds a list screen from overridable hooks: FragmentAdapter asks the fragment for the item
 * count, view types, holders and binding. UIRecyclerView drives pull-to-refresh and load-more
 * through onRefresh and onLoadMore. Each of these takes a request from getRefreshRequest or
 * getLoadMoreRequest, runs it through ApiManager, and on completion hides its indicator, calls the
 * subclass hook, then notifies the adapter; refresh also updates the empty and loading views.
 * Views are looked up in onViewCreated, so most helpers check recyclerView or the containers for
 * null and do nothing before then.
 */
package com.dalritec.core.ui;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

import com.dalritec.core.R;
import com.dalritec.core.base.result.BaseResult;

import java.lang.ref.SoftReference;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.FragmentConfig;
import unnamed.HostFragment;
import unnamed.ResponseCallback;

@SuppressWarnings("ALL")
public abstract class BaseSimpleFragment<CONFIG extends FragmentConfig,
        REFRESH extends BaseResult, LOADMORE extends BaseResult>
        extends HostFragment<CONFIG> implements UIRecyclerView.OnRefreshListener, UIRecyclerView.OnLoadMoreListener {
    /**
     * Holders created through FragmentAdapter get soft references to the fragment and adapter, so
     * a bound row can reach both without keeping them alive.
     */
    public static abstract class FragmentViewHolder extends RecyclerView.ViewHolder {
        public SoftReference<BaseSimpleFragment> fragmentRef;
        public SoftReference<RecyclerView.Adapter> adapterRef;

        public FragmentViewHolder(View itemView) {
            super(itemView);
        }

        public final int dpToPx(float dpSize) {
            Resources resources = this.itemView.getResources();
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            float density = displayMetrics.density;
            // Rounds to the nearest pixel: 1.5dp at density 3 gives 4.5 + 0.5 = 5.
            return (int)(dpSize * density + 0.5f);
        }

        public final BaseSimpleFragment getFragment() {
            // Null when no fragment was set or the soft reference was cleared.
            return (fragmentRef == null) ? null : fragmentRef.get();
        }

        public void setAdapter(RecyclerView.Adapter adapter) {
            this.adapterRef = new SoftReference<>(adapter);
        }

        public void setFragment(BaseSimpleFragment fragment) {
            this.fragmentRef = new SoftReference<>(fragment);
        }
    }

    /**
     * 刷新Api接口
     */
    public ApiCall<REFRESH> getRefreshRequest() {
        // Returning null makes onRefresh only hide the refresh indicator, with no request sent.
        return null;
    }

    /**
     * 刷新请求开始
     */
    public void onRefreshStart() {

    }

    /**
     * 解析刷新Api请求返回数据
     */
    public void onRefreshSuccess(ApiCall<REFRESH> call, REFRESH data) {
    }

    /**
     * 刷新Api接口返回错误
     */
    public void onRefreshFailed(ApiCall<REFRESH> call, Throwable throwable) {
    }

    /**
     * 刷新Api接口无法获取数据
     */
    public void onRefreshNoNetwork(ApiCall<REFRESH> call) {
    }

    /**
     * 刷新Api接口试图发起新的请求,但是当前已经有正在执行的请求
     */
    public void onRefreshWaiting(ApiCall<REFRESH> call) {
    }

    /**
     * 刷新Api接口进入请求队列
     */
    public void onRefreshRequest(ApiCall<REFRESH> call) {
    }

    /**
     * 加载更多Api接口
     */
    public ApiCall<LOADMORE> getLoadMoreRequest() {
        // Returning null makes onLoadMore only hide the load-more indicator.
        return null;
    }

    /**
     * 解析加载更多Api请求返回数据
     */
    public void onLoadMoreSuccess(ApiCall<LOADMORE> call, LOADMORE data) {
    }

    /**
     * 加载更多Api接口返回错误
     */
    public void onLoadMoreFailed(ApiCall<LOADMORE> call, Throwable throwable) {
    }

    /**
     * 加载更多Api接口无法获取数据
     */
    public void onLoadMoreNoNetwork(ApiCall<LOADMORE> call) {
    }

    /**
     * 加载更多Api接口试图发起新的请求,但是当前已经有正在执行的请求
     */
    public void onLoadMoreWaiting(ApiCall<LOADMORE> call) {
    }

    /**
     * 加载更多Api接口进入请求队列
     */
    public void onLoadMoreRequest(ApiCall<LOADMORE> call) {
    }

    /**
     * Feeds FragmentAdapter.getItemCount; 0 or less makes updateEmptyState show the no-data view.
     */
    public int getItemTotal() {
        return 0;
    }

    public int getItemType(int position) {
        return -1;
    }

    /**
     * FragmentAdapter returns whatever this gives, so subclasses need to supply a holder for each
     * type that getItemType returns.
     */
    public FragmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    /**
     * Runs after the row's enabled state has been set from isEnabled, so it can still change that
     * state.
     */
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
    }

    /** Whether the row at this position takes clicks (asked before each bind). */
    public boolean isEnabled(int position) {
        return true;
    }

    public void onNoDataViewShown(View noDataView) {
    }

    /**
     * 刷新
     */
    public final void startRefresh() {
        // Goes through the view's autoRefresh rather than calling onRefresh directly.
        refreshInternal(true);
    }

    /**
     * 设置已经全部加载完成
     */
    public void setLoadAll() {
        if (this.recyclerView != null) {
            this.recyclerView.setLoadAlled();
        }
    }

    /**
     * 隐藏加载
     */
    public final void hideProgress() {
        if (this.recyclerView != null) {
            this.recyclerView.finishLoadMore();
        }
    }

    /**
     * 隐藏刷新
     */
    public final void hideRefresh() {
        if (this.recyclerView != null) {
            this.recyclerView.finishRefresh();
        }
    }

    /**
     * 使能/禁用刷新
     */
    public final void setRefreshEnabled(boolean refreshable) {
        if (this.recyclerView != null) {
            this.recyclerView.setRefreshable(refreshable);
        }
    }

    /**
     * 使能/禁用加载更多
     */
    public final void setLoadMoreEnabled(boolean loadmoreable) {
        if (this.recyclerView != null) {
            this.recyclerView.setLoadMoreable(loadmoreable);
        }
    }

    /**
     * 加载更多视图布局
     */
    public int getLoadMoreLayoutRes() {
        return R.layout.view_recycler_loadmore;
    }

    /**
     * 下拉刷新视图布局
     */
    public int getRefreshLayoutRes() {
        return R.layout.view_recycler_refresh;
    }

    /**
     * 设置无数据View
     */
    public void setNoDataViewRes(int noDataViewRes) {
        if (this.recyclerView != null) {
            this.recyclerView.setNoDataView(noDataViewRes);
        }
    }

    /**
     * 刷新列表
     */
    public final void refreshInternal(boolean smooth) {
        // With smooth, starting the refresh is left to UIRecyclerView.autoRefresh, and nothing
        // happens while recyclerView is null; without it, onRefresh runs at once.
        if (smooth) {
            if (this.recyclerView != null) this.recyclerView.autoRefresh();
        } else {
            onRefresh();
        }
    }

    /**
     * 更新无数据状态显示
     */
    public final void updateEmptyState() {
        if (this.recyclerView != null) {
            // The loading view is hidden first, so only the list or the no-data view remains.
            this.recyclerView.hideLoadingView();
            // The count comes from FragmentAdapter, that is from getItemTotal. For example, 0 rows
            // shows the no-data view and passes it to onNoDataViewShown, while 3 rows hides it.
            int itemCount = this.recyclerView.getAdapter().getItemCount();
            if (itemCount <= 0) {
                this.recyclerView.showNoDataView();
                onNoDataViewShown(this.recyclerView.getNoDataView());
            } else {
                this.recyclerView.hideNoDataView();
            }
        }
    }

    /**
     * 更新列表中的某一项数据
     */
    public void updateItem(View view, int action, int data) {
        if (this.recyclerView != null) {
            this.recyclerView.updateItem(view, action, data);
        }
    }

    /**
     * 通知列表数据已改变
     */
    public final void notifyDataChanged() {
        if (this.recyclerView != null) {
            this.recyclerView.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * 设置TextById
     */
    public void setTextById(CharSequence text, int id) {
        if (this.recyclerView != null) {
            // Searches the whole recycler view tree and changes only the first view with that id;
            // a missing id is ignored.
            TextView textView = this.recyclerView.findViewById(id);
            if (textView != null) textView.setText(text);
        }
    }

    /**
     * 设置容器色
     */
    public final void setContainerColor(int color) {
        if (this.recyclerView != null) {
            this.recyclerView.setBackgroundColor(color);
        }
    }

    /**
     * 设置顶部视图
     */
    public final void setTopView(int layoutRes) {
        if (this.topContainer != null) {
            try {
                this.topContainer.removeAllViews();
                // Inflated against the container without attaching, so its layout params resolve,
                // then added with MATCH_PARENT width (-1) and WRAP_CONTENT height (-2). Any
                // earlier top view is removed first, and a failed inflate leaves the container
                // empty.
                View top = layoutInflater.inflate(layoutRes, this.topContainer, false);
                this.topContainer.addView(top,
                        new FrameLayout.LayoutParams(-1, -2));
            } catch (Exception e) {
                this.topContainer.removeAllViews();
            }
        }
    }

    /**
     * 加载更多
     */
    @Override
    public final void onLoadMore() {
        ApiCall<LOADMORE> requestApi = getLoadMoreRequest();
        if (requestApi == null) {
            // The hide is posted to the main-thread handler rather than run inline; handler is
            // only created in onViewCreated.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideProgress();
                }
            });
            return;
        }
        // The fragment is passed as the owner of the request, and on response and failure the call
        // is removed from ApiManager under that same owner.
        ApiManager.getInstance().request(this, requestApi, new ResponseCallback<LOADMORE>() {
            @Override
            public void onResponse(ApiCall<LOADMORE> call, LOADMORE data) {
                ApiManager.getInstance().removeRequest(BaseSimpleFragment.this, call);
                // Order matters: hide the indicator, let the subclass add its data, then notify so
                // the adapter re-reads getItemTotal.
                hideProgress();
                onLoadMoreSuccess(call, data);
                notifyDataChanged();
            }

            @Override
            public void onFailure(ApiCall<LOADMORE> call, Throwable throwable) {
                ApiManager.getInstance().removeRequest(BaseSimpleFragment.this, call);
                hideProgress();
                onLoadMoreFailed(call, throwable);
                notifyDataChanged();
            }

            @Override
            public void onNoNetwork(ApiCall<LOADMORE> call) {
                hideProgress();
                onLoadMoreNoNetwork(call);
                notifyDataChanged();
            }

            @Override
            public void onRequest(ApiCall<LOADMORE> call) {
                // onRequest and onWaiting only forward to the hooks; load-more touches no loading
                // view.
                onLoadMoreRequest(call);
            }

            @Override
            public void onWaiting(ApiCall<LOADMORE> call) {
                onLoadMoreWaiting(call);
            }
        });
    }

    /**
     * 刷新
     */
    @Override
    public final void onRefresh() {
        // Runs even when no request follows.
        onRefreshStart();
        ApiCall<REFRESH> requestApi = getRefreshRequest();
        if (requestApi == null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    hideRefresh();
                }
            });
            return;
        }
        ApiManager.getInstance().request(this, requestApi, new ResponseCallback<REFRESH>() {
            @Override
            public void onResponse(ApiCall<REFRESH> call, REFRESH data) {
                ApiManager.getInstance().removeRequest(BaseSimpleFragment.this, call);
                hideRefresh();
                onRefreshSuccess(call, data);
                notifyDataChanged();
                // Runs after notifyDataChanged so the empty check sees the updated count.
                updateEmptyState();
            }

            @Override
            public void onFailure(ApiCall<REFRESH> call, Throwable throwable) {
                ApiManager.getInstance().removeRequest(BaseSimpleFragment.this, call);
                hideRefresh();
                onRefreshFailed(call, throwable);
                notifyDataChanged();
                updateEmptyState();
            }

            @Override
            public void onNoNetwork(ApiCall<REFRESH> call) {
                hideRefresh();
                onRefreshNoNetwork(call);
                notifyDataChanged();
                updateEmptyState();
            }

            @Override
            public void onRequest(ApiCall<REFRESH> call) {
                if (recyclerView != null) {
                    // The full-screen loading view shows only when the list is empty and one is
                    // configured (see setLoadingTipEnabled); for example, with 5 rows it is
                    // hidden.
                    boolean up = recyclerView.getAdapter().getItemCount() <= 0 &&
                            recyclerView.hasLoadingView();
                    if (up) {
                        recyclerView.showLoadingView();
                    } else {
                        recyclerView.hideLoadingView();
                    }
                }
                onRefreshRequest(call);
            }

            @Override
            public void onWaiting(ApiCall<REFRESH> call) {
                // The same rule applies while the request waits behind one already running.
                if (recyclerView != null) {
                    boolean up = recyclerView.getAdapter().getItemCount() <= 0 &&
                            recyclerView.hasLoadingView();
                    if (up) {
                        recyclerView.showLoadingView();
                    } else {
                        recyclerView.hideLoadingView();
                    }
                }
                onRefreshWaiting(call);
            }
        });
    }

    /**
     * Set in onViewCreated (layoutInflater in onCreateView) and null before then, which is why the
     * helpers test them.
     */
    public Handler handler;
    public FrameLayout topContainer;
    public FrameLayout bottomContainer;
    public UIRecyclerView recyclerView;
    public LayoutInflater layoutInflater;

    /**
     * Holds the fragment softly; once it is gone, the adapter reports 0 items and type -1, binds
     * nothing and returns no holder.
     */
    public static class FragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public SoftReference<BaseSimpleFragment> fragmentRef;

        public FragmentAdapter(BaseSimpleFragment fragment) {
            this.fragmentRef = new SoftReference<>(fragment);
        }

        @Override
        public FragmentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            BaseSimpleFragment fragment = fragmentRef.get();
            if (fragment != null) {
                FragmentViewHolder holder = fragment.createItemViewHolder(parent, viewType);
                if (holder != null) {
                    // Back-references are given only to non-null holders.
                    holder.setFragment(fragment);
                    holder.setAdapter(this);
                }
                return holder;
            }
            return null;
        }

        @Override
        public int getItemCount() {
            BaseSimpleFragment fragment = fragmentRef.get();
            if (fragment != null) {
                return fragment.getItemTotal();
            }
            return 0;
        }

        @Override
        public int getItemViewType(int position) {
            BaseSimpleFragment fragment = fragmentRef.get();
            if (fragment != null) {
                return fragment.getItemType(position);
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            BaseSimpleFragment fragment = fragmentRef.get();
            if (fragment != null) {
                holder.itemView.setEnabled(fragment.isEnabled(position));
                fragment.bindItem(holder, position);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for setTopView, which inflates into topContainer later.
        layoutInflater = inflater;
        return inflater.inflate(R.layout.fragment_base_simple, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.handler = new Handler(Looper.getMainLooper());
        this.topContainer = (FrameLayout) findView(R.id.top_container);
        this.bottomContainer = (FrameLayout) findView(R.id.bottom_container);
        this.recyclerView = (UIRecyclerView) findView(R.id.recycler_view);
        if (this.recyclerView != null) {
            // The refresh and load-more layouts come from overridable getters, which are read here
            // when the view is set up.
            this.recyclerView.setRefreshView(getRefreshLayoutRes());
            this.recyclerView.setLoadMoreView(getLoadMoreLayoutRes());
            // This fragment is both the refresh and the load-more listener for the view.
            this.recyclerView.setOnRefreshListener(this);
            this.recyclerView.setOnLoadMoreListener(this);
            this.recyclerView.setAdapter(new FragmentAdapter(this));
        }
    }

    // ---- gaps around the top and bottom views, the loading tip and row dividers ----

    /** A 10dp gap under the top view (setTopView) when enabled. */
    public final void setHeaderMarginEnabled(boolean enabled) {
        // Applies only when the container's layout params support margins; requestLayout makes the
        // new margin take effect.
        if (this.topContainer != null && this.topContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) this.topContainer.getLayoutParams()).bottomMargin = enabled ? dpToPx(10) : 0;
            this.topContainer.requestLayout();
        }
    }

    /** A 10dp gap over the bottom container when enabled. */
    public final void setFooterMarginEnabled(boolean enabled) {
        if (this.bottomContainer != null && this.bottomContainer.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) this.bottomContainer.getLayoutParams()).topMargin = enabled ? dpToPx(10) : 0;
            this.bottomContainer.requestLayout();
        }
    }

    /** Whether an empty list shows the loading view while its first request runs. */
    public final void setLoadingTipEnabled(boolean enabled) {
        if (this.recyclerView != null) {
            // Stores the layout on the view, or 0 when disabled; onRequest and onWaiting show a
            // loading view only when hasLoadingView reports one.
            this.recyclerView.loadingViewRes = enabled ? R.layout.view_recycler_loading : 0;
        }
    }

    /** A thin line between the rows when enabled (none by default). */
    public final void setItemDividerEnabled(boolean enabled) {
        if (this.recyclerView == null) return;
        // Removes every decoration on the inner list, not only a divider added here, so repeated
        // calls never stack dividers; enabling then adds one vertical divider.
        RecyclerView list = this.recyclerView.listView;
        while (list.getItemDecorationCount() > 0) list.removeItemDecorationAt(0);
        if (enabled) list.addItemDecoration(new DividerItemDecoration(list.getContext(), DividerItemDecoration.VERTICAL));
    }
}
