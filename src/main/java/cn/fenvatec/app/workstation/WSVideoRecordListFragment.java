/*
 * Shows the video records in a three-tab pager (select, wait and done). Each tab's list is fetched
 * page by page from the server and cached per tab; the done tab also caches separately for each of
 * four sub-statuses, chosen with buttons in its header. Lifecycle calls, tab switches,
 * pull-to-refresh, load-more, push arguments and local broadcasts all go through loadCategoryPage,
 * which picks a page and an endpoint and calls requestRecords. The response callback merges rows
 * into recordCache, stores the page in pageNumbers, feeds the tab's RecordListAdapter through
 * applyRecordList, and updates badges, counts and header labels. The shared fields doneTab and
 * dateFilter are read when keys and request parameters are built, so they must be set before a
 * reload starts.
 */
package cn.fenvatec.app.workstation;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.develop.DevShortVideoSetupEffectFragment;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.app.result.VideoRecordDialogResult;
import cn.fenvatec.app.result.VideoRecordListResult;
import cn.fenvatec.app.result.VideoRecordTellUsResult;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.ui.Category;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ActionTextHelper;
import unnamed.AgreementUrls;
import unnamed.ApiCall;
import unnamed.AppUtils;
import unnamed.BaseFragmentPresenter;
import unnamed.ConsultationTimer;
import unnamed.ConsultationTimerListener;
import unnamed.HostFragment;
import unnamed.RecordListAdapter;
import unnamed.ResponseCallback;
import unnamed.VideoRecordSelectHowDialog;

/**
 * Tabs are told apart only by comparing Category.title with three string resources, so the titles
 * given in onContentViewCreated must match those resources. The ConsultationTimerListener callback
 * drives the countdowns shown in the wait and done lists.
 */
public class WSVideoRecordListFragment extends HostFragment<BaseFragmentPresenter> implements ConsultationTimerListener {
    /**
     * Holds the pager tabs in display order: index 0 is select, 1 is wait and 2 is done.
     * selectCategoryTab(1), selectCategoryTab(2) and the getCurrentItem lookups rely on this
     * order. The list is filled once, in onContentViewCreated, and loops iterate over a copy of
     * it.
     */
    public List<Category> categories = new ArrayList<>();
    /**
     * Holds the last page that was applied for each RecordKey. It is written only when a response
     * is accepted, so a failed or dropped load-more leaves the value alone and the next load-more
     * asks for the same page again.
     */
    public Map<RecordKey, Integer> pageNumbers = new HashMap<>();
    /**
     * Holds the accumulated rows for each RecordKey. On a reset response the list is cleared in
     * place and refilled rather than replaced, and that whole list is what the adapter receives.
     */
    public Map<RecordKey, List<VideoRecordListResult.VideoRecord>> recordCache = new HashMap<>();
    /**
     * Filled by onRecyclerCreated. Until the pager has built a tab's list, the lookup returns null
     * and every update path quietly skips that tab.
     */
    public Map<Category, UIRecyclerView> recyclerViews = new HashMap<>();
    /**
     * requestRecords maps these values to review_status as follows: "1" becomes "2", "2" becomes
     * "1", "3" stays "3" and "4" stays "4". The same strings are the keys of loadAlledMap,
     * needRefreshMap and countMap.
     */
    public String doneTab = "1"; // 已完成tab页当前选中的状态：1/2/3/4
    /**
     * Records, for each done sub-status, whether the last network load-more for it came back
     * empty. The flag is applied to the list again whenever cached rows for that sub-status are
     * shown without a request.
     */
    public Map<String, Boolean> loadAlledMap = new HashMap<>();
    /**
     * Written and read only by reloadAllCategories, which uses it to drop calls that come within
     * 200 ms of the previous one.
     */
    public long lastReloadTime; // 上一次刷新所有tab页的时间点
    /**
     * Set to true by count changes in updateDoneCounts, by the appeal and recall broadcasts and by
     * any date filter choice. isCacheInvalid reads it when a sub-status button decides between
     * cached rows and a new request.
     */
    public Map<String, Boolean> needRefreshMap = new HashMap<>(); // 已完成项目每个tab是否需要刷新
    /**
     * Holds the last count string seen for each done sub-status "1" to "4"; updateDoneCounts
     * compares new counts against it.
     */
    public Map<String, String> countMap = new HashMap<>();
    /**
     * Sent as "dataselect", and only for done-tab requests. A change does not clear recordCache;
     * it marks every sub-status stale and reloads the current one.
     */
    public String dateFilter = "all"; // 日期过滤类型：all/today/yesterday/month
    /**
     * Built by setDoneTopLabel from server values. updateDoneTopViews reuses it for every
     * sub-status except "3", so switching buttons updates the header without another request.
     */
    public Spanned topLabelText;

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_video_record_list, container, false);
    }

    @Override
    public boolean isToolbarMenuEnabled(int position) {
        return true;
    }

    @Override
    public void onMenuItemClick(int groupId, int itemId) {
        if (itemId == R.id.menu_id_video_record_example) {
            SimpleWebFragment.open(this, AgreementUrls.VIDEO_RECORD_EXAMPLE);
        }
    }

    @Override
    public void onReload(int index) {
        reloadCurrentCategory();
    }

    @Override
    public void onConsultationTimerChanged() {
        for (Category category : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category2).equals(category.title)
                    || (getResString(R.string.video_record_list_category3).equals(category.title) && "1".equals(doneTab))) {
                UIRecyclerView recyclerView = recyclerViews.get(category);
                if (recyclerView != null) {
                    recyclerView.post(new Runnable() {
                        @Override
                        public void run() {
                            RecyclerView.Adapter adapter = recyclerView.getAdapter();
                            if (adapter instanceof RecordListAdapter) {
                                ((RecordListAdapter) adapter).tickCountdowns();
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        showToolbar();
        setToolbarTitle(R.string.video_record_list_title);
        setToolbarBackEnabled(true);

        // Registers this fragment with the singleton timer. onDestroyView removes it, so the timer
        // holds no reference after the view is gone.
        ConsultationTimer.getInstance().addListener(this);

        View animContainer = findView(R.id.anim_container);
        if (animContainer != null) {
            animContainer.setVisibility(View.INVISIBLE);
        }

        // Each tab gets the titleCode "1", "2" or "3", which updateAdapterData passes to the
        // adapter. The position of each add call sets the tab index.
        categories.add(new Category(4, getResString(R.string.video_record_list_category1), "1", 0));
        categories.add(new Category(4, getResString(R.string.video_record_list_category2), "2", 0));
        categories.add(new Category(4, getResString(R.string.video_record_list_category3), "3", 0));

        setupCategoryPager();

        applyPushType();

        reloadCurrentCategory();

        // Passing false makes this the automatic check: the dialog appears only if the server says
        // it should, and the server is then told that it was shown.
        requestAnswerDialog(false);

        updateToolbarMenu();

        // Debug builds only. The toolbar title is taken to be the first TextView child of the
        // toolbar's center container, and a long press on it opens the development effect setup
        // screen in a resizable activity.
        if (AppUtils.isDebuggable()) {
            TextView titleView = null;
            FrameLayout centerContainer = findView(cn.fenvatec.common.R.id.toolbar_center_container);
            if (centerContainer != null) {
                for (int i = 0; i < centerContainer.getChildCount(); i++) {
                    View child = centerContainer.getChildAt(i);
                    if (child instanceof TextView) {
                        titleView = (TextView) child;
                        break;
                    }
                }
            }
            if (titleView != null) {
                titleView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        startFragmentInActivity(DevShortVideoSetupEffectFragment.class, ResizeActivity.class);
                        return true;
                    }
                });
            }
        }
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
    }

    @Override
    public void onReceiveLocalBroadcast(String action, Bundle bundle) {
        super.onReceiveLocalBroadcast(action, bundle);

        if ("BackToVideoRecordWaitList".equals(action)) {
            selectCategoryTab(1);
        } else if ("BackToVideoRecordDoneListRerecord".equals(action)) {
            // doneTab is set before the tab switch so that the header buttons and any request key
            // built after this point use sub-status "1".
            doneTab = "1";
            selectCategoryTab(2);
            refreshDoneLabel();
        } else if ("VideoRecordSelectSuccess".equals(action)) {
            reloadWaitCategory();
        } else if ("VideoRecordUnselectLocalSuccess".equals(action)) {
            reloadWaitCategory();
        } else if ("VideoRecordUnselectRemoteSuccess".equals(action)) {
            // A remote unselect or a commit can change rows in all three tabs. reloadAllCategories
            // ignores repeats that arrive within 200 ms of each other.
            reloadAllCategories();
        } else if ("RefreshVideoRecordStatus".equals(action)) {
            reloadWaitCategory();
            reloadDoneCategory(false);
        } else if ("VideoRecordCommitSuccess".equals(action)) {
            reloadAllCategories();
        } else if ("VideoRecordSearchSelectSuccess".equals(action)
                || "VideoRecordSearchUnselectLocalSuccess".equals(action)) {
            // A select made from search changes both the select list and the wait list, so both
            // reload from page 1.
            reloadSelectCategory();
            reloadWaitCategory();
        } else if ("VideoRecordHelperPlayCompleted".equals(action)) {
            // Playback completion only rebinds the wait and done adapters; no request is made.
            refreshPlayStatus();
        } else if ("VideoRecordAppealSuccess".equals(action)) {
            // Marks sub-statuses "1" and "2" stale and reloads the current one. When that response
            // arrives, updateDoneCounts rewrites all four flags from the returned counts.
            needRefreshMap.put("1", true);
            needRefreshMap.put("2", true);
            reloadDoneCategory(false);
        } else if ("VideoRecordRecallSuccess".equals(action)) {
            // A recall also affects sub-status "3", so three flags are marked stale before the
            // current sub-status reloads.
            needRefreshMap.put("1", true);
            needRefreshMap.put("2", true);
            needRefreshMap.put("3", true);
            reloadDoneCategory(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Unregisters before the view goes away so the timer stops posting ticks to lists that no
        // longer exist. The static cachedBitmap is recycled when any instance's view is destroyed,
        // unless it is null or already recycled.
        ConsultationTimer.getInstance().removeListener(this);

        if (cachedBitmap != null && !cachedBitmap.isRecycled()) {
            cachedBitmap.recycle();
        }

        super.onDestroyView();
    }

    /**
     * 更新所有tab的记录列表
     */
    public final void reloadAllCategories() {
        // Drops calls that come too soon. For example, with lastReloadTime at 1000, a call at 1150
        // returns at once, while a call at 1250 reloads all three tabs from page 1 without a
        // loading dialog.
        if (System.currentTimeMillis() - lastReloadTime < 200) {
            return;
        }
        lastReloadTime = System.currentTimeMillis();
        for (Category category : new ArrayList<>(categories)) {
            loadCategoryPage(category, true, false);
        }
    }

    /**
     * 更新选单tab页
     */
    public final void reloadSelectCategory() {
        // If no tab has the select title, select stays null and loadCategoryPage returns without a
        // request.
        Category select = null;
        for (Category category : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                select = category;
                break;
            }
        }
        loadCategoryPage(select, true, false);
    }

    /**
     * 更新反馈中tab页
     */
    public final void reloadWaitCategory() {
        // Finds the wait tab by its title; a null result makes the load call a no-op.
        Category wait = null;
        for (Category category : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                wait = category;
                break;
            }
        }
        loadCategoryPage(wait, true, false);
    }

    /**
     * 更新已完成tab页
     */
    public final void reloadDoneCategory(boolean showLoading) {
        // Reloads page 1 of whichever done sub-status doneTab currently holds. The loading dialog
        // is requested only by the date filter handlers.
        Category done = null;
        for (Category category : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                done = category;
                break;
            }
        }
        loadCategoryPage(done, true, showLoading);
    }

    /**
     * 重新加载当前tab页的内容
     */
    public final void reloadCurrentCategory() {
        // The bounds check covers calls made before categories is filled or when the pager reports
        // an index outside the list.
        UICategoryRecyclerView vgCategoryRV = findView(R.id.category);
        if (vgCategoryRV != null) {
            int currentItem = vgCategoryRV.getCurrentItem();
            if (currentItem >= 0 && currentItem < categories.size()) {
                Category category = categories.get(currentItem);
                if (category != null) {
                    loadCategoryPage(category, true, false);
                }
            }
        }
    }

    /**
     * 更新选单tab中的记录
     * @param videoRecord 视频记录
     */
    public void updateSelectRecord(VideoRecordListResult.VideoRecord videoRecord) {
        // Asks the select adapter to remove the row. recordCache and pageNumbers are not touched
        // here, and nothing happens if the select list has not been created yet.
        if (videoRecord == null) {
            return;
        }
        Category select = null;
        for (Category category : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                select = category;
                break;
            }
        }
        if (select != null) {
            UIRecyclerView recyclerView = recyclerViews.get(select);
            if (recyclerView != null) {
                RecyclerView.Adapter adapter = recyclerView.getAdapter();
                if (adapter instanceof RecordListAdapter) {
                    ((RecordListAdapter) adapter).removeRecord(videoRecord);
                }
            }
        }
    }

    /**
     * Rebinds the rows already in the select adapter without fetching anything.
     */
    public void reloadSelectTab() {
        Category select = null;
        List<Category> cs = new ArrayList<>(categories);
        for (Category category : cs) {
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                select = category;
                break;
            }
        }
        if (select != null) {
            UIRecyclerView recyclerView = recyclerViews.get(select);
            if (recyclerView != null) {
                recyclerView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * 初始化分类列表
     */
    public final void setupCategoryPager() {
        // Configures the pager once. Both the tab text colour and the indicator colour use the
        // same blue resource, tabs are sized equally, and shared refresh and load-more layouts are
        // installed. RecordListAdapter is registered as the content adapter class.
        UICategoryRecyclerView vgCategoryRV = findView(R.id.category);
        if (vgCategoryRV != null) {
            vgCategoryRV.setFragment(this);
            vgCategoryRV.setContentAdapterClass(RecordListAdapter.class);
            vgCategoryRV.setSlidingTabTextSelectedColor(getResources().getColor(cn.fenvatec.common.R.color.color_yl_blue));
            vgCategoryRV.setSlidingTabIndicatorColor(getResources().getColor(cn.fenvatec.common.R.color.color_yl_blue));
            vgCategoryRV.setSlidingTabIndicatorLRPadding(40);
            vgCategoryRV.setCategoryItemEqually(); // 设置分类等宽显示
            vgCategoryRV.setRefreshView(cn.fenvatec.common.R.layout.view_recycler_refresh);
            vgCategoryRV.setLoadMoreView(cn.fenvatec.common.R.layout.view_recycler_loadmore);

            vgCategoryRV.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    if (position >= 0 && position < categories.size()) {
                        Category category = categories.get(position);
                        List<VideoRecordListResult.VideoRecord> _records = recordCache.get(buildRecordKey(category));
                        if (_records == null || _records.size() <= 0) {
                            loadCategoryPage(category, true, false);
                        }
                        // 切换tab页后，刷新一下toolbar菜单
                        updateToolbarMenu();
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

            vgCategoryRV.setOnCategoryRecyclerListener(new UICategoryRecyclerView.OnCategoryRecyclerListener() {
                @Override
                public void onRefresh(Category category, UIRecyclerView recyclerView) {
                    loadCategoryPage(category, true, false);
                }

                @Override
                public void onRecyclerCreated(Category category, UIRecyclerView recyclerView) {
                    if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                        recyclerView.setNoDataView(R.layout.view_video_record_list_no_data_select);
                    } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                        recyclerView.setNoDataView(R.layout.view_video_record_list_no_data_wait);
                    } else if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                        recyclerView.setNoDataView(R.layout.view_video_record_list_no_data_default);
                    } else {
                        recyclerView.setNoDataView(R.layout.view_video_record_list_no_data_default);
                    }
                    recyclerViews.put(category, recyclerView);
                }

                @Override
                public void onLoadMore(Category category, UIRecyclerView recyclerView) {
                    if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                        loadCategoryPage(category, !isUgcOpen(), false);
                    } else {
                        loadCategoryPage(category, false, false);
                    }
                }
            });
            // Each tab's header is created lazily by the pager through createTopContainer, which
            // picks a layout by title.
            vgCategoryRV.setOnCreateRecyclerTopContainerListener((category, container) -> createTopContainer(category, container));

            // The per-category callback is empty, so no extra per-tab setup happens when tabs are
            // bound.
            vgCategoryRV.setCategories(categories, (category, view) -> {});
        }
    }

    /**
     * Returns null when the title matches none of the three tabs.
     */
    private View createTopContainer(Category category, ViewGroup container) {
        if (getResString(R.string.video_record_list_category1).equals(category.title)) {
            return createSelectTopContainer(category, container);
        } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
            return createWaitTopContainer(category, container);
        } else if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            return createDoneTopContainer(category, container);
        }
        return null;
    }

    /**
     * 创建选单tab中的头部容器
     */
    public final View createSelectTopContainer(final Category category, ViewGroup parent) {
        // Inflated without attaching; the pager places it. The help button requests the dialog
        // with requestByUser true, so the dialog shows whatever the server's show flag says. The
        // container stays hidden until updateEmptyState finds rows.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.view_video_record_category_select_top_container, parent, false);
        View how = layout.findViewById(R.id.select_top_container_how);
        if (how != null) {
            how.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAnswerHowClick(v);
                }
            });
        }
        View top = layout.findViewById(R.id.select_top_container);
        if (top != null) {
            top.setVisibility(View.GONE);
        }
        return layout;
    }

    /**
     * 创建反馈中tab中的头部容器
     */
    public final View createWaitTopContainer(final Category category, ViewGroup parent) {
        // Starts hidden. After the first load, updateEmptyState makes it visible whether or not
        // the wait list has rows.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.view_video_record_category_wait_top_container, parent, false);
        View top = layout.findViewById(R.id.wait_top_container);
        if (top != null) {
            top.setVisibility(View.GONE);
        }
        return layout;
    }

    /**
     * 创建已完成tab中的头部容器
     */
    public final View createDoneTopContainer(final Category category, ViewGroup parent) {
        // The sort label reflects dateFilter at creation time, so a recreated header shows the
        // current filter. The container and its label start hidden until applyLoadResult and
        // updateEmptyState reveal them. The four buttons switch the sub-status.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View layout = inflater.inflate(R.layout.view_video_record_category_done_top_container, parent, false);
        // 触发下拉菜单点击事件
        TextView sortView = layout.findViewById(R.id.done_top_container_sort);
        if (sortView != null) {
            // 根据当前选中的项目显示文字
            if ("today".equals(dateFilter)) {
                sortView.setText(R.string.video_record_list_str_70);
            } else if ("yesterday".equals(dateFilter)) {
                sortView.setText(R.string.video_record_list_str_71);
            } else if ("month".equals(dateFilter)) {
                sortView.setText(R.string.video_record_list_str_72);
            } else {
                sortView.setText(R.string.video_record_list_str_69);
            }
            sortView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // The popup is anchored inside this header, which is why layout and inflater
                    // are captured here.
                    showSortPopup(layout, inflater, sortView, v);
                }
            });
        }
        View top = layout.findViewById(R.id.done_top_container);
        if (top != null) {
            top.setVisibility(View.GONE);
        }
        View label = layout.findViewById(R.id.done_top_container_label);
        if (label != null) {
            label.setVisibility(View.GONE);
        }
        // 设置tab单击事件响应
        TextView typeA = layout.findViewById(R.id.done_top_container_type_a);
        if (typeA != null) {
            typeA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDoneTypeAClick(category, v);
                }
            });
        }
        TextView typeB = layout.findViewById(R.id.done_top_container_type_b);
        if (typeB != null) {
            typeB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDoneTypeBClick(category, v);
                }
            });
        }
        TextView typeC = layout.findViewById(R.id.done_top_container_type_c);
        if (typeC != null) {
            typeC.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDoneTypeCClick(category, v);
                }
            });
        }
        TextView typeD = layout.findViewById(R.id.done_top_container_type_d);
        if (typeD != null) {
            typeD.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onDoneTypeDClick(category, v);
                }
            });
        }
        return layout;
    }

    private void onAnswerHowClick(View view) {
        // A user tap, so the server's show flag is ignored and the dialog is shown without
        // reporting it back.
        requestAnswerDialog(true);
    }

    /**
     * 已完成tab中切换到状态1
     */
    private void onDoneTypeAClick(Category category, View view) {
        // doneTab is set first because buildRecordKey, refreshDoneLabel and applyRecordList all
        // read it. For example, with 20 cached rows and needRefreshMap["1"] false, those 20 rows
        // are shown with no request. Otherwise the list is emptied first, so rows of the previous
        // sub-status don't linger, and page 1 is requested.
        doneTab = "1";
        refreshDoneLabel();

        List<VideoRecordListResult.VideoRecord> _records = recordCache.get(buildRecordKey(category));
        if (!isCacheInvalid() && _records != null && _records.size() > 0) {
            applyRecordList(_records, _records, category, true, false);
        } else {
            applyRecordList(null, new ArrayList<>(), category, true, false);
            reloadDoneCategory(false);
        }
    }

    private void onDoneTypeBClick(Category category, View view) {
        // Same flow for sub-status "2", which is sent to the server as review_status "1".
        doneTab = "2";
        refreshDoneLabel();

        List<VideoRecordListResult.VideoRecord> _records = recordCache.get(buildRecordKey(category));
        if (!isCacheInvalid() && _records != null && _records.size() > 0) {
            applyRecordList(_records, _records, category, true, false);
        } else {
            applyRecordList(null, new ArrayList<>(), category, true, false);
            reloadDoneCategory(false);
        }
    }

    private void onDoneTypeCClick(Category category, View view) {
        // Same flow for sub-status "3"; for this value updateDoneTopViews shows a fixed label
        // instead of topLabelText.
        doneTab = "3";
        refreshDoneLabel();

        List<VideoRecordListResult.VideoRecord> _records = recordCache.get(buildRecordKey(category));
        if (!isCacheInvalid() && _records != null && _records.size() > 0) {
            applyRecordList(_records, _records, category, true, false);
        } else {
            applyRecordList(null, new ArrayList<>(), category, true, false);
            reloadDoneCategory(false);
        }
    }

    private void onDoneTypeDClick(Category category, View view) {
        // Same flow for sub-status "4", which is sent as review_status "4".
        doneTab = "4";
        refreshDoneLabel();

        List<VideoRecordListResult.VideoRecord> _records = recordCache.get(buildRecordKey(category));
        if (!isCacheInvalid() && _records != null && _records.size() > 0) {
            applyRecordList(_records, _records, category, true, false);
        } else {
            applyRecordList(null, new ArrayList<>(), category, true, false);
            reloadDoneCategory(false);
        }
    }

    /**
     * 把记录列表设置到分类对应的adapter
     * @param category 分类
     * @param reset 是否从第一页加载
     * @param records 记录列表
     */
    public final void updateAdapterData(Category category, boolean reset, List<VideoRecordListResult.VideoRecord> records) {
        // Does nothing if the tab's list has not been created. The sub-type passed on is doneTab
        // for the done tab and "0" otherwise, matching RecordKey.status, together with the tab's
        // titleCode.
        UIRecyclerView recyclerView = recyclerViews.get(category);
        if (recyclerView != null) {
            RecyclerView.Adapter adapter = recyclerView.getAdapter();
            if (adapter instanceof RecordListAdapter) {
                RecordListAdapter recordListAdapter = (RecordListAdapter) adapter;
                String subType = getResString(R.string.video_record_list_category3).equals(category.title) ? doneTab : "0";
                recordListAdapter.setData(records, category.titleCode, subType);
            }
        }
    }

    /**
     * 数据更新后刷新列表的加载状态及头部
     */
    private void applyLoadResult(UIRecyclerView recyclerView, Category category, boolean reset, List<VideoRecordListResult.VideoRecord> records, List<VideoRecordListResult.VideoRecord> _records, boolean kept) {
        // 结束刷新、加载
        recyclerView.finishRefresh();
        recyclerView.finishLoadMore();
        // 清理异常状态
        recyclerView.clearErrorState();

        // The first finished load of the done tab reveals its header container.
        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            // 已完成Tips
            View top = findView(R.id.done_top_container);
            if (top != null) {
                top.setVisibility(View.VISIBLE);
            }
        }

        // 无数据View的处理
        updateEmptyState(recyclerView, category);
        // 加载更多没有新数据且已有数据时，标记为全部加载
        boolean loadAlled = false;
        // For example, a load-more for page 3 that returns 0 rows while the cache already holds 40
        // marks the list as fully loaded. A reset, or an empty first page with no cached rows,
        // leaves the list open.
        if (!reset && (records == null || records.size() <= 0) && _records.size() > 0) {
            recyclerView.setLoadAlled();
            loadAlled = true;
        }
        if (!kept) {
            // When cached rows are being redisplayed, the stored flag for this sub-status is
            // applied again, overriding the false value computed above.
            if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                Boolean loadAlledTer = loadAlledMap.get(doneTab);
                if (loadAlledTer != null ? loadAlledTer : false) {
                    recyclerView.setLoadAlled();
                } else {
                    recyclerView.resetLoadAlled();
                }
            }
        } else {
            // Network results store the flag for the current sub-status. A reset response stores
            // false, which clears an earlier end mark.
            if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                loadAlledMap.put(doneTab, loadAlled);
            }
        }
    }

    /**
     * 更新记录列表
     * @param records 本次加载的记录
     * @param _records 全部缓存的记录
     * @param category 分类
     * @param reset 是否从第一页加载
     * @param kept 是否为网络返回的数据
     */
    public final void applyRecordList(List<VideoRecordListResult.VideoRecord> records, List<VideoRecordListResult.VideoRecord> _records, Category category, boolean reset, boolean kept) {
        // Does nothing until the tab's list exists. The select tab's load-more footer is swapped
        // on every apply because the UGC flag can change between loads.
        UIRecyclerView recyclerView = recyclerViews.get(category);
        if (recyclerView != null) {
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                if (isUgcOpen()) {
                    recyclerView.setLoadMoreView(cn.fenvatec.common.R.layout.view_recycler_loadmore);
                } else {
                    recyclerView.setLoadMoreView(R.layout.view_recycler_loadmore_vr_list_select);
                }
            }

            if (!kept) {
                // For cached redisplay the done tab's load-all flag is applied before the data
                // swap and again in the posted step.
                if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                    Boolean loadAlled = loadAlledMap.get(doneTab);
                    if (loadAlled != null ? loadAlled : false) {
                        recyclerView.setLoadAlled();
                    } else {
                        recyclerView.resetLoadAlled();
                    }
                }
            }
            // The adapter receives the whole accumulated list, not just the page that arrived.
            updateAdapterData(category, reset, _records);

            // Posted to the list's queue, so the indicators and empty state are updated on a later
            // pass of the main loop, after setData.
            recyclerView.post(() -> applyLoadResult(recyclerView, category, reset, records, _records, kept));
        }
    }

    /**
     * 加载分类的列表页
     * @param category    分类
     * @param reset       是否从第一页加载
     * @param showLoading 是否显示加载框
     */
    public final void loadCategoryPage(Category category, boolean reset, boolean showLoading) {
        // The reload helpers pass null when no tab has the title they look for.
        if (category == null) {
            return;
        }

        // The page counter is kept per RecordKey, so each done sub-status pages on its own. A
        // reset always requests page 1. A load-more requests the page after the stored one, e.g.
        // stored 2 means page 3 is requested; the stored page is set once the response is applied.
        // The select tab with UGC off stays on page 1 even on a load-more.
        RecordKey recordKey = buildRecordKey(category);
        int page = 1;
        Integer _page = pageNumbers.get(recordKey);
        if (_page != null) {
            page = _page;
        }
        if (!reset) {
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                if (!isUgcOpen()) {
                    // Unlike the other branches, this one writes page 1 back to pageNumbers at
                    // once instead of waiting for the response.
                    pageNumbers.put(recordKey, page = 1);
                } else {
                    ++page;
                }
            } else {
                ++page;
            }
        } else {
            page = 1;
        }

        // The endpoint is chosen by title; a category matching none of the three sends no request.
        if (getResString(R.string.video_record_list_category1).equals(category.title)) {
            requestRecords(category, reset, page, "getVideoRecordSelectList", showLoading);
        } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
            requestRecords(category, reset, page, "getVideoRecordWaitList", showLoading);
        } else if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            requestRecords(category, reset, page, "getVideoRecordDoneList", showLoading);
        }
    }

    /**
     * 构建存取video record map的key，拼装tab页与tab页的状态
     */
    public final RecordKey buildRecordKey(Category category) {
        // Builds a new key on every call; equality depends only on category and status. For
        // example, the done tab with doneTab "3" gives (done, "3"), separate from (done, "1"),
        // while the select and wait tabs always use status "0".
        if (category == null) {
            return null;
        }
        RecordKey recordKey = new RecordKey();
        recordKey.category = category;
        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            recordKey.status = doneTab;
        } else {
            recordKey.status = "0";
        }
        return recordKey;
    }

    /**
     * 获取并刷新记录
     * @param category 分类
     * @param reset 是否从第一页加载
     * @param page 页码
     */
    public final void requestRecords(Category category, boolean reset, int page, String path, boolean showLoading) {
        // Builds the form data and sends it. For the select tab with UGC off the page field is
        // "-1" whatever page was computed. For the done tab with doneTab "2" and dateFilter
        // "today", the data is page, review_status "1" and dataselect "today".
        if (category == null) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        if (getResString(R.string.video_record_list_category1).equals(category.title)) {
            data.put("page", isUgcOpen() ? String.valueOf(page) : "-1");
        } else {
            data.put("page", String.valueOf(page));
        }
        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
            if ("1".equals(doneTab)) {
                data.put("review_status", "2");
            } else if ("2".equals(doneTab)) {
                data.put("review_status", "1");
            } else if ("3".equals(doneTab)) {
                data.put("review_status", "3");
            } else if ("4".equals(doneTab)) {
                data.put("review_status", "4");
            } else {
                // A doneTab outside "1" to "4" sends an empty review_status.
                data.put("review_status", "");
            }
            // dataselect 今天=today, 本月=month, 全部=all, 昨天=yesterday
            data.put("dataselect", dateFilter);
        }
        // Captured before sending so the response handler can compare it with a key built from
        // doneTab at response time.
        final RecordKey requestKey = buildRecordKey(category);
        request(AppCBSApi.class, path, data, new ResponseCallback<VideoRecordListResult>() {
            @Override
            public void onRequest(ApiCall<VideoRecordListResult> call) {
                // If the list has no rows, the pull-refresh spinner is started; if it has rows,
                // only the error state is cleared. Both run posted to the list.
                AppUtils.log("WSVideoRecordListFragment", call.toString());

                if (showLoading) {
                    showSimpleLoadDialog();
                }

                UIRecyclerView recyclerView = recyclerViews.get(category);
                if (recyclerView != null) {
                    if (recyclerView.getAdapter().getItemCount() <= 0) {
                        recyclerView.post(() -> recyclerView.startRefreshing());
                    } else {
                        recyclerView.post(() -> recyclerView.clearErrorState());
                    }
                }
            }

            @Override
            public void onWaiting(ApiCall<VideoRecordListResult> call) {
                // A queued request gets the same dialog and spinner handling as one that is being
                // sent.
                onRequest(call);
            }

            @Override
            public void onNoNetwork(ApiCall<VideoRecordListResult> call) {
                if (showLoading) {
                    closeSimpleLoadDialog();
                }

                UIRecyclerView recyclerView = recyclerViews.get(category);
                if (recyclerView != null) {
                    recyclerView.post(() -> {
                        recyclerView.clearErrorState();
                        recyclerView.finishRefresh();
                        recyclerView.finishLoadMore();
                    });
                }
            }

            @Override
            public void onFailure(ApiCall<VideoRecordListResult> call, Throwable throwable) {
                AppUtils.log("WSVideoRecordListFragment", call.toString());

                if (showLoading) {
                    closeSimpleLoadDialog();
                }

                UIRecyclerView recyclerView = recyclerViews.get(category);
                if (recyclerView != null) {
                    recyclerView.finishRefresh();
                    recyclerView.finishLoadMore();
                }
            }

            @Override
            public void onResponse(ApiCall<VideoRecordListResult> call, VideoRecordListResult response) {
                AppUtils.log("WSVideoRecordListFragment", call.toString());

                if (showLoading) {
                    closeSimpleLoadDialog();
                }

                if (response != null && response.isSuccess()) {
                    UIRecyclerView recyclerView = recyclerViews.get(category);
                    // When the list is not attached to a window, or the done sub-status changed
                    // since the request, the result is dropped. Only its refresh and load-more
                    // indicators are stopped, and the 45001 check below is skipped.
                    if (recyclerView != null && recyclerView.isAttachedToWindow() && requestKey.equals(buildRecordKey(category))) {
                        // The key is built when the request is sent, so the records are filed under
                        // the done sub-status they were requested for.
                        RecordKey recordKey = requestKey;

                        // Merges the page into the cache. For example, 20 cached rows plus a
                        // load-more page of 20 gives 40; a reset with 20 rows gives 20, because
                        // the cached list is cleared first. A null page adds nothing.
                        List<VideoRecordListResult.VideoRecord> records = response.getVideoRecords();
                        List<VideoRecordListResult.VideoRecord> _records = recordCache.get(recordKey);
                        if (_records == null) {
                            _records = new ArrayList<>();
                        }
                        if (reset) {
                            _records.clear();
                        }
                        if (records != null) {
                            _records.addAll(records);
                        }
                        recordCache.put(recordKey, _records);
                        // The page is stored only here, so the next load-more asks for the page
                        // after this one.
                        pageNumbers.put(recordKey, page);
                        if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                            // The select tab's selectLockNum is saved through setRecordDuration
                            // every time this tab loads.
                            SP.getInstance2().setRecordDuration(response.getSelectLockNum());
                        }

                        // kept true marks the rows as network data, so applyLoadResult records the
                        // load-all flag instead of restoring it.
                        applyRecordList(records, _records, category, reset, true);
                        updateTabNumbers(category, response.getSelectLockNum(), response.getNums(), response.getDoneNums());
                        if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                            // Runs after the cache is filled, so the header's hasRecord check sees
                            // the new rows.
                            refreshDoneLabel();
                        }
                    } else {
                        if (recyclerView != null) {
                            recyclerView.clearErrorState();
                            recyclerView.finishRefresh();
                            recyclerView.finishLoadMore();
                        }
                        return;
                    }
                } else {
                    UIRecyclerView recyclerView = recyclerViews.get(category);
                    if (recyclerView != null) {
                        recyclerView.clearErrorState();
                        recyclerView.finishRefresh();
                        recyclerView.finishLoadMore();
                    }
                }

                // Runs for any non-null response with this code, including unsuccessful ones. With
                // a non-empty message, an error is shown whose callback leaves for the main
                // screen. An empty message does nothing.
                if (response != null && response.getCode() == 45001) {
                    String msg = response.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        SP.getInstance2().showShortVideoError(WSVideoRecordListFragment.this, msg, () -> goToMain());
                    }
                }
            }

            private void goToMain() {
                // MainActivity is started only while the fragment is attached; finish is called in
                // either case.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    startActivity(new Intent(activity, MainActivity.class));
                }
                finish();
            }
        });
    }

    /**
     * 同步三个tab数字
     * @param category 分类
     * @param selectLockNum 选单tab头部显示的数字
     * @param nums 各tab的数字
     * @param doneNums 已完成tab中各状态的数字
     */
    @SuppressLint({"SetTextI18n"})
    public final void updateTabNumbers(Category category, String selectLockNum, VideoRecordListResult.Nums nums, VideoRecordListResult.DoneNums doneNums) {
        // Without nums nothing changes. The wait and done badges are set to "point" or cleared,
        // and their counts are updated. Only the header of the tab this response belongs to is
        // updated.
        if (category != null && nums != null) {
            UICategoryRecyclerView vgCategoryRV = findView(R.id.category);

            if (vgCategoryRV != null) {
                // 显示反馈中tab的红点
                vgCategoryRV.setCategoryBadge(getResString(R.string.video_record_list_category2), nums.isWaitShotRedNotice() ? "point" : "", true);
                // 显示反馈中tab数字
                vgCategoryRV.setCategoryCount(getResString(R.string.video_record_list_category2), nums.getWaitShotNum());
                // 显示已完成tab的红点
                vgCategoryRV.setCategoryBadge(getResString(R.string.video_record_list_category3), nums.isReviewShotRedNotice() ? "point" : "", true);
                // 显示已完成tab数字
                vgCategoryRV.setCategoryCount(getResString(R.string.video_record_list_category3), nums.getReviewShotNum());
            }

            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                setSelectTopLabelText(selectLockNum);
            } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                // getLockTime fills both of the first two placeholders of the wait header's first
                // line.
                setWaitTopLabelsText(nums.getLockTime(), nums.getLockTime(), nums.getWaitShotExpireSoon());
            } else if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                // getReviewDenyLockTime supplies both the minute text and the day text.
                setDoneTopLabelText(nums.getReviewDenyLockTime(), nums.getReviewDenyLockTime());
                if (doneNums != null) {
                    // 缓存各个状态数量及更新状态
                    updateDoneCounts(doneNums);
                    // 显示已完成页面Tips上4个tab下的数字
                    TextView typeA = findView(R.id.done_top_container_type_a);
                    if (typeA != null) {
                        // Each button shows its count, a newline, then its label; a count of 5
                        // gives "5" on one line and the label on the next.
                        typeA.setText(doneNums.getDenyNum() + "\n" + getResString(R.string.video_record_list_str_5));
                    }
                    TextView typeB = findView(R.id.done_top_container_type_b);
                    if (typeB != null) {
                        typeB.setText(doneNums.getWaitNum() + "\n" + getResString(R.string.video_record_list_str_6));
                    }
                    TextView typeC = findView(R.id.done_top_container_type_c);
                    if (typeC != null) {
                        typeC.setText(doneNums.getAcceptNum() + "\n" + getResString(R.string.video_record_list_str_7));
                    }
                    TextView typeD = findView(R.id.done_top_container_type_d);
                    if (typeD != null) {
                        typeD.setText(doneNums.getOnlineNum() + "\n" + getResString(R.string.video_record_list_str_8));
                    }
                }
            }
        }
    }

    /**
     * 记录已完成tab中各个状态的数量，判断状态是否发生改变
     * @param doneNums 各状态的数量
     */
    public final void updateDoneCounts(VideoRecordListResult.DoneNums doneNums) {
        // Each sub-status is marked stale when its count differs from the last one seen, and fresh
        // when it matches. This also clears true flags set earlier by broadcasts or the date
        // filter. On the first call the previous value is treated as "", so any non-empty count
        // marks it stale. For example, previous "3" and now "4" gives true; "4" again next time
        // gives false.
        if (doneNums == null) {
            return;
        }
        // 状态1的数量是否改变过
        String denyCountBefore = countMap.get("1");
        if (TextUtils.isEmpty(denyCountBefore)) {
            denyCountBefore = "";
        }
        String denyCount = doneNums.getDenyNum();
        if (denyCount.equals(denyCountBefore)) {
            needRefreshMap.put("1", false);
        } else {
            needRefreshMap.put("1", true);
        }
        countMap.put("1", denyCount);

        // 状态2的数量是否改变过
        String waitCountBefore = countMap.get("2");
        if (TextUtils.isEmpty(waitCountBefore)) {
            waitCountBefore = "";
        }
        String waitCount = doneNums.getWaitNum();
        if (waitCount.equals(waitCountBefore)) {
            needRefreshMap.put("2", false);
        } else {
            needRefreshMap.put("2", true);
        }
        countMap.put("2", waitCount);

        // 状态3的数量是否改变过
        String acceptCountBefore = countMap.get("3");
        if (TextUtils.isEmpty(acceptCountBefore)) {
            acceptCountBefore = "";
        }
        String acceptCount = doneNums.getAcceptNum();
        if (acceptCount.equals(acceptCountBefore)) {
            needRefreshMap.put("3", false);
        } else {
            needRefreshMap.put("3", true);
        }
        countMap.put("3", acceptCount);

        // 状态4的数量是否改变过
        String onlineCountBefore = countMap.get("4");
        if (TextUtils.isEmpty(onlineCountBefore)) {
            onlineCountBefore = "";
        }
        String onlineCount = doneNums.getOnlineNum();
        if (onlineCount.equals(onlineCountBefore)) {
            needRefreshMap.put("4", false);
        } else {
            needRefreshMap.put("4", true);
        }
        countMap.put("4", onlineCount);
    }

    // 选单tab的顶部消息
    public final void setSelectTopLabel(View top, String minuteText) {
        // When top is null the label is looked up in the fragment's view; otherwise it comes from
        // the given header. The minute text is wrapped in an orange font tag and inserted into the
        // format string before Html.fromHtml renders it.
        TextView labelView = top == null ? findView(R.id.select_top_container_label) : (TextView) top.findViewById(R.id.select_top_container_label);
        if (labelView != null) {
            labelView.setText(Html.fromHtml(getResString(R.string.video_record_list_str_0, "<font color='#fc983c'>"+ minuteText + "</font>")));
        }
    }
    /**
     * Always looks the label up in the fragment's view.
     */
    public void setSelectTopLabelText(String minuteText) {
        setSelectTopLabel(null, minuteText);
    }

    // 反馈中tab页顶部消息
    public final void setWaitTopLabels(View top, String allTimeText, String lastTimeText, String doneTimeText) {
        // Both labels use the same orange font wrapping. The first line takes two values and the
        // second takes one.
        TextView aView = top == null ? findView(R.id.wait_top_container_label_a) : (TextView) top.findViewById(R.id.wait_top_container_label_a);
        if (aView != null) {
            aView.setText(Html.fromHtml(getResString(R.string.video_record_list_str_3, "<font color='#fc983c'>" + allTimeText + "</font>", "<font color='#fc983c'>" + lastTimeText + "</font>")));
        }

        TextView bView = top == null ? findView(R.id.wait_top_container_label_b) : (TextView) top.findViewById(R.id.wait_top_container_label_b);
        if (bView != null) {
            bView.setText(Html.fromHtml(getResString(R.string.video_record_list_str_4, "<font color='#fc983c'>" + doneTimeText + "</font>")));
        }
    }
    public final void setWaitTopLabelsText(String allTimeText, String lastTimeText, String doneTimeText) {
        setWaitTopLabels(null, allTimeText, lastTimeText, doneTimeText);
    }

    // 已完成tab页顶部消息
    public final void setDoneTopLabel(View top, String minuteText, String dayText) {
        // The rendered text is stored first so later button switches can reuse it, then applied to
        // the header.
        topLabelText = Html.fromHtml(getResString(R.string.video_record_list_str_9, "<font color='#fc983c'>"+ minuteText + "</font>", dayText));

        updateDoneTopViews(top);
    }
    public final void setDoneTopLabelText(String minuteText, String dayText) {
        setDoneTopLabel(null, minuteText, dayText);
    }

    /**
     * 刷新已完成tab页头部的提示及状态按钮
     * @param view 头部容器，为null时从页面中查找
     */
    public final void updateDoneTopViews(View view) {
        // The label shows a fixed string for sub-status "3" and topLabelText otherwise. The
        // selected button is disabled, so pressing the current sub-status again does nothing.
        // Visibility is then decided from the cached rows of the current key.
        TextView labelView = view == null ? findView(R.id.done_top_container_label) : (TextView) view.findViewById(R.id.done_top_container_label);
        if ("3".equals(doneTab)) {
            if (labelView != null) {
                labelView.setText(R.string.video_record_list_str_68);
            }
        } else {
            if (labelView != null) {
               labelView.setText(topLabelText);
            }
        }
        TextView typeAView = view == null ? findView(R.id.done_top_container_type_a) : (TextView) view.findViewById(R.id.done_top_container_type_a);
        TextView typeBView = view == null ? findView(R.id.done_top_container_type_b) : (TextView) view.findViewById(R.id.done_top_container_type_b);
        TextView typeCView = view == null ? findView(R.id.done_top_container_type_c) : (TextView) view.findViewById(R.id.done_top_container_type_c);
        TextView typeDView = view == null ? findView(R.id.done_top_container_type_d) : (TextView) view.findViewById(R.id.done_top_container_type_d);
        if (typeAView != null) {
            typeAView.setEnabled(!"1".equals(doneTab));
            typeAView.setSelected("1".equals(doneTab));
        }
        if (typeBView != null) {
            typeBView.setEnabled(!"2".equals(doneTab));
            typeBView.setSelected("2".equals(doneTab));
        }
        if (typeCView != null) {
            typeCView.setEnabled(!"3".equals(doneTab));
            typeCView.setSelected("3".equals(doneTab));
        }
        if (typeDView != null) {
            typeDView.setEnabled(!"4".equals(doneTab));
            typeDView.setSelected("4".equals(doneTab));
        }
        // 获取已完成tab页的记录，判断是否有数据
        Category done = null;
        for (Category category : new ArrayList<>(categories)) {
            if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                done = category;
                break;
            }
        }
        if (done != null) {
            List<VideoRecordListResult.VideoRecord> _records = recordCache.get(buildRecordKey(done));
            boolean hasRecord = _records != null && _records.size() > 0;
            // The label is looked up in the fragment's view here, not in the view parameter. It is
            // visible only for sub-statuses "1" and "3", and only when that key has cached rows.
            View labelTop = findView(R.id.done_top_container_label);
            if (labelTop != null) {
                labelTop.setVisibility(("1".equals(doneTab) && hasRecord) || ("3".equals(doneTab) && hasRecord)? View.VISIBLE : View.GONE);
            }
        } else {
            View labelTop = findView(R.id.done_top_container_label);
            if (labelTop != null) {
                // Without a done tab there is no cache to check, so visibility depends on the
                // sub-status alone.
                labelTop.setVisibility("1".equals(doneTab) || "3".equals(doneTab)? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 已完成tab页当前状态的数据是否需要重新拉取
     */
    public final boolean isCacheInvalid() {
        // True only when the flag for the current doneTab is explicitly true; a sub-status never
        // flagged counts as valid.
        boolean needRefresh = false;
        // 查看对应需要刷新的状态
        Boolean invalid = needRefreshMap.get(doneTab);
        if (invalid != null && invalid) {
            needRefresh = true;
        }
        return needRefresh;
    }

    /**
     * With requestByUser false the dialog shows only when the server's show flag is set, and
     * showing it is reported through a second request that has no callback. A user request always
     * shows the dialog and reports nothing. Network errors and failures are silent.
     */
    public final void requestAnswerDialog(boolean requestByUser) {
        request(AppCBSApi.class, "checkVideoRecordAnswerDialog", new HashMap<>(), new ResponseCallback<VideoRecordDialogResult>() {
            @Override
            public void onRequest(ApiCall<VideoRecordDialogResult> call) {
            }

            @Override
            public void onWaiting(ApiCall<VideoRecordDialogResult> call) {

            }

            @Override
            public void onNoNetwork(ApiCall<VideoRecordDialogResult> call) {

            }

            @Override
            public void onFailure(ApiCall<VideoRecordDialogResult> call, Throwable throwable) {

            }

            @Override
            public void onResponse(ApiCall<VideoRecordDialogResult> call, VideoRecordDialogResult response) {
                if (response != null && response.isSuccess()) {
                    if (requestByUser || response.isShow()) {
                        showAnswerHowDialog(response);
                        // 非手动点击显示
                        if (!requestByUser) {
                            HashMap<String, String> data = new HashMap<>();
                            request(AppCBSApi.class, "showedVideoRecordAnswerDialog", data, null);
                        }
                    }
                }
                // The same 45001 handling as the list requests: a non-empty message leads to an
                // error prompt that returns to the main screen.
                if (response != null && response.getCode() == 45001) {
                    String msg = response.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        SP.getInstance2().showShortVideoError(WSVideoRecordListFragment.this, msg, () -> goToMain());
                    }
                }
            }

            private void goToMain() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    startActivity(new Intent(activity, MainActivity.class));
                }
                finish();
            }
        });
    }

    /**
     * The three server values are passed to the dialog under the keys "A", "B" and "C", and a
     * tracking event is sent each time it is shown.
     */
    public final void showAnswerHowDialog(VideoRecordDialogResult response) {
        Bundle arguments = new Bundle();
        arguments.putString("A", response.getDoctorLockedNum());
        arguments.putString("B", response.getLockTime());
        arguments.putString("C", response.getReviewDenyLockTime());
        VideoRecordSelectHowDialog dialog = new VideoRecordSelectHowDialog();
        dialog.setArguments(arguments);
        dialog.show(getChildFragmentManager(), "VideoRecordSelectHowDialog");
        trackEvent("UGC_004");
    }

    /**
     * 根据当前tab刷新toolbar菜单
     */
    public final void updateToolbarMenu() {
        // The example menu appears only on the wait tab; every other tab gets an empty menu.
        // Nothing changes if the pager is missing or the index is out of range.
        UICategoryRecyclerView vgCategoryRV = findView(R.id.category);
        if (vgCategoryRV != null) {
            int currentItem = vgCategoryRV.getCurrentItem();
            Category category = null;
            if (currentItem >= 0 && currentItem < categories.size()) {
                category = categories.get(currentItem);
            }
            if (category != null) {
                if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                    setToolbarMenu(R.menu.menu_video_record_example_label);
                } else {
                    setToolbarMenu(R.menu.menu_empty);
                }
            }
        }
    }

    // 用户是否开启了UGC页面，没有用户状态时视为开启
    public final boolean isUgcOpen() {
        // The result changes the select tab's page parameter, its load-more footer and whether its
        // load-more appends.
        UserInfoResult.UserStatusInfo userStatusInfo = SP.getInstance2().getUserStatusInfo();
        return userStatusInfo == null || userStatusInfo.isOpenUgcPage();
    }

    /**
     * Reads the "PushType" argument to open a tab directly. The done variants set doneTab before
     * switching: Rerecord gives "1", Ing "2", Done "3" and Online "4". A missing or unknown type
     * leaves the pager on the select tab.
     */
    public final void applyPushType() {
        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        String pushType = bundle.getString("PushType", "");
        if ("VideoRecordListWait".equals(pushType)) {
            selectCategoryTab(1);
        } else if ("VideoRecordListDoneRerecord".equals(pushType)) {
            doneTab = "1";
            selectCategoryTab(2);
            refreshDoneLabel();
        } else if ("VideoRecordListDoneDone".equals(pushType)) {
            doneTab = "3";
            selectCategoryTab(2);
            refreshDoneLabel();
        } else if ("VideoRecordListDoneIng".equals(pushType)) {
            doneTab = "2";
            selectCategoryTab(2);
            refreshDoneLabel();
        } else if ("VideoRecordListDoneOnline".equals(pushType)) {
            doneTab = "4";
            selectCategoryTab(2);
            refreshDoneLabel();
        }
    }

    public final void selectCategoryTab(int index) {
        // Out-of-range indexes are ignored, so calls made before categories is filled do nothing.
        if (index < 0 || index >= categories.size()) {
            return;
        }

        UICategoryRecyclerView vgCategoryRV = findView(R.id.category);
        if (vgCategoryRV != null) {
            // Switches with a smooth scroll; the menu is then updated here as well as in
            // onPageSelected.
            vgCategoryRV.setCurrentItem(index, true);
        }
        updateToolbarMenu();
    }

    public final void refreshDoneLabel() {
        // Null makes updateDoneTopViews look the header views up in the fragment's view.
        updateDoneTopViews(null);
    }

    /**
     * 视频播放完成后刷新反馈中和已完成tab的列表
     */
    public final void refreshPlayStatus() {
        // Only the wait and done adapters are refreshed, in place, without a request.
        List<Category> cs = new ArrayList<>(categories);
        for (Category category : cs) {
            if (getResString(R.string.video_record_list_category2).equals(category.title)
                    || getResString(R.string.video_record_list_category3).equals(category.title)) {
                UIRecyclerView recyclerView = recyclerViews.get(category);
                if (recyclerView != null) {
                    RecyclerView.Adapter adapter = recyclerView.getAdapter();
                    if (adapter instanceof RecordListAdapter) {
                        ((RecordListAdapter) adapter).refresh();
                    }
                }
            }
        }
    }

    /**
     * Map key that pairs a tab with a sub-status, as used by pageNumbers and recordCache.
     * buildRecordKey sets status to "0" or to doneTab.
     */
    public static class RecordKey {
        public Category category;
        public String status;

        public RecordKey() {}

        @Override
        public boolean equals(Object o) {
            // A key whose category is null or whose status is empty is never equal to anything,
            // itself included.
            if (o instanceof RecordKey && category != null && !TextUtils.isEmpty(status)) {
                RecordKey oKey = (RecordKey) o;
                return category.equals(oKey.category) && status.equals(oKey.status);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares.
            return Objects.hash(category, status);
        }
    }

    /**
     * 显示排序下拉菜单，并处理选中状态，并显示当前选中的tab文字
     * @param view 已完成tab的头部容器
     * @param inflater 填充器
     * @param sortView 需要显示文字的view
     * @param anchor 被点击的view
     */
    private void showSortPopup(View view, LayoutInflater inflater, TextView sortView, View anchor) {
        // Anchors a full-width drop-down under the header's top row; if that row is missing
        // nothing is shown. Each item is marked selected when it matches dateFilter. sortView is
        // selected while the popup is open and deselected when it is dismissed.
        ViewGroup topContainer = view.findViewById(R.id.done_top_container_top);
        if (topContainer == null) {
            return;
        }
        // 顶部锚点，创建菜单
        View menuView = inflater.inflate(R.layout.dialog_vr_list_sort_items, topContainer, false);
        // The fourth argument makes the popup focusable.
        PopupWindow popup = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // 菜单关闭时取消选中状态
        popup.setOnDismissListener(() -> {
            if (sortView != null) {
                sortView.setSelected(false);
            }
        });

        View sortAll = menuView.findViewById(R.id.sort_all);
        if (sortAll != null) {
            sortAll.setSelected("all".equals(dateFilter));
            sortAll.setOnClickListener(v -> {
                selectAllSort(sortView, popup, v);
            });
        }

        View sortToday = menuView.findViewById(R.id.sort_today);
        if (sortToday != null) {
            sortToday.setSelected("today".equals(dateFilter));
            sortToday.setOnClickListener(v -> {
                selectTodaySort(sortView, popup, v);
            });
        }

        View sortYesterday = menuView.findViewById(R.id.sort_yesterday);
        if (sortYesterday != null) {
            sortYesterday.setSelected("yesterday".equals(dateFilter));
            sortYesterday.setOnClickListener(v -> {
                selectYesterdaySort(sortView, popup, v);
            });
        }

        View sortMonth = menuView.findViewById(R.id.sort_month);
        if (sortMonth != null) {
            sortMonth.setSelected("month".equals(dateFilter));
            sortMonth.setOnClickListener(v -> {
                selectMonthSort(sortView, popup, v);
            });
        }

        popup.showAsDropDown(topContainer, 0, 0);
        if (sortView != null) {
            sortView.setSelected(true);
        }
    }

    private void selectAllSort(TextView sortView, PopupWindow popup, View v) {
        // Sets the filter before the switch, so the label always matches the new value. All four
        // sub-statuses are marked stale, and the current one reloads from page 1 with the loading
        // dialog.
        dateFilter = "all";
        if (sortView != null) {
            switch (dateFilter) {
                case "today":
                    sortView.setText(R.string.video_record_list_str_70);
                    break;
                case "yesterday":
                    sortView.setText(R.string.video_record_list_str_71);
                    break;
                case "month":
                    sortView.setText(R.string.video_record_list_str_72);
                    break;
                default:
                    sortView.setText(R.string.video_record_list_str_69);
                    break;
            }
        }
        if (popup != null) {
            popup.dismiss();
        }
        needRefreshMap.put("1", true);
        needRefreshMap.put("2", true);
        needRefreshMap.put("3", true);
        needRefreshMap.put("4", true);
        reloadDoneCategory(true);
    }

    private void selectTodaySort(TextView sortView, PopupWindow popup, View v) {
        // Same flow with the "today" filter.
        dateFilter = "today";
        if (sortView != null) {
            switch (dateFilter) {
                case "today":
                    sortView.setText(R.string.video_record_list_str_70);
                    break;
                case "yesterday":
                    sortView.setText(R.string.video_record_list_str_71);
                    break;
                case "month":
                    sortView.setText(R.string.video_record_list_str_72);
                    break;
                default:
                    sortView.setText(R.string.video_record_list_str_69);
                    break;
            }
        }
        if (popup != null) {
            popup.dismiss();
        }
        needRefreshMap.put("1", true);
        needRefreshMap.put("2", true);
        needRefreshMap.put("3", true);
        needRefreshMap.put("4", true);
        reloadDoneCategory(true);
    }

    private void selectYesterdaySort(TextView sortView, PopupWindow popup, View v) {
        // Same flow with the "yesterday" filter.
        dateFilter = "yesterday";
        if (sortView != null) {
            switch (dateFilter) {
                case "today":
                    sortView.setText(R.string.video_record_list_str_70);
                    break;
                case "yesterday":
                    sortView.setText(R.string.video_record_list_str_71);
                    break;
                case "month":
                    sortView.setText(R.string.video_record_list_str_72);
                    break;
                default:
                    sortView.setText(R.string.video_record_list_str_69);
                    break;
            }
        }
        if (popup != null) {
            popup.dismiss();
        }
        needRefreshMap.put("1", true);
        needRefreshMap.put("2", true);
        needRefreshMap.put("3", true);
        needRefreshMap.put("4", true);
        reloadDoneCategory(true);
    }

    private void selectMonthSort(TextView sortView, PopupWindow popup, View v) {
        // Same flow with the "month" filter.
        dateFilter = "month";
        if (sortView != null) {
            switch (dateFilter) {
                case "today":
                    sortView.setText(R.string.video_record_list_str_70);
                    break;
                case "yesterday":
                    sortView.setText(R.string.video_record_list_str_71);
                    break;
                case "month":
                    sortView.setText(R.string.video_record_list_str_72);
                    break;
                default:
                    sortView.setText(R.string.video_record_list_str_69);
                    break;
            }
        }
        if (popup != null) {
            popup.dismiss();
        }
        needRefreshMap.put("1", true);
        needRefreshMap.put("2", true);
        needRefreshMap.put("3", true);
        needRefreshMap.put("4", true);
        reloadDoneCategory(true);
    }

    /**
     * Decides from the adapter's item count. An empty select or wait list gets a tappable action
     * in its empty label. An empty done list hides the done label. When the list has rows, the
     * select and wait headers are shown, and the done label only for sub-statuses "1" and "3".
     */
    public final void updateEmptyState(UIRecyclerView recyclerView, final Category category) {
        if (recyclerView.getAdapter().getItemCount() <= 0) {
            recyclerView.showNoDataView();
            // 无数据相关提示文字设定
            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                View subView = recyclerView.findNoDataViewById(R.id.select_no_data_label);
                TextView labelView = (TextView) subView;
                try {
                    // The action text is built as an object with an "actions" array holding one
                    // button with "name" and "url". Its url starts with "tell-us", which
                    // handleTellUsAction matches. JSON or helper exceptions are swallowed, leaving
                    // the label unchanged.
                    JSONObject button = new JSONObject();
                    button.put("name", getResString(R.string.video_record_str_8));
                    button.put("url", "tell-us://app.example");
                    JSONArray actionArr = new JSONArray();
                    actionArr.put(button);
                    JSONObject action = new JSONObject();
                    action.put("actions", actionArr);
                    ActionTextHelper.setActionText(labelView, getResString(R.string.video_record_str_7), action.toString(), false, (final String url) -> handleTellUsAction(url));
                } catch (Exception e) {
                }

                // The select header stays hidden while the select list is empty.
                View top = findView(R.id.select_top_container);
                if (top != null) {
                    top.setVisibility(View.GONE);
                }
            } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                View subView = recyclerView.findNoDataViewById(R.id.wait_no_data_label);
                TextView labelView = (TextView) subView;
                try {
                    // Same structure with a "to-select" url, which handleToSelectAction turns into
                    // a switch to the select tab.
                    JSONObject button = new JSONObject();
                    button.put("name", getResString(R.string.video_record_str_10));
                    button.put("url", "to-select://app.example");
                    JSONArray actionArr = new JSONArray();
                    actionArr.put(button);
                    JSONObject action = new JSONObject();
                    action.put("actions", actionArr);
                    ActionTextHelper.setActionText(labelView, getResString(R.string.video_record_str_9), action.toString(), false, (final String url) -> handleToSelectAction(url));
                } catch (Exception e) {
                }

                // Unlike the select header, the wait header is shown even when the wait list is
                // empty.
                View top = findView(R.id.wait_top_container);
                if (top != null) {
                    top.setVisibility(View.VISIBLE);
                }
            } else if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                View top = findView(R.id.done_top_container_label);
                if (top != null) {
                    top.setVisibility(View.GONE);
                }
            }
        } else {
            recyclerView.hideNoDataView();

            if (getResString(R.string.video_record_list_category1).equals(category.title)) {
                View top = findView(R.id.select_top_container);
                if (top != null) {
                    top.setVisibility(View.VISIBLE);
                }
            } else if (getResString(R.string.video_record_list_category2).equals(category.title)) {
                View top = findView(R.id.wait_top_container);
                if (top != null) {
                    top.setVisibility(View.VISIBLE);
                }
            } else if (getResString(R.string.video_record_list_category3).equals(category.title)) {
                View top = findView(R.id.done_top_container_label);
                if (top != null) {
                    top.setVisibility(("1".equals(doneTab) || "3".equals(doneTab))? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    private boolean handleTellUsAction(String url) {
        // Only urls with the "tell-us" prefix start the request; every url is reported as
        // consumed.
        if (url.startsWith("tell-us")) {
            requestTellUsStatus();
        }
        return true;
    }

    private boolean handleToSelectAction(String url) {
        // A "to-select" url switches the pager to the select tab; every url is reported as
        // consumed.
        if (url.startsWith("to-select")) {
            selectCategoryTab(0);
        }
        return true;
    }

    /**
     * Shows the loading dialog while the request runs. Success opens a confirm dialog. A
     * non-success response shows the server message unless its code is 45001, which gets the error
     * prompt below. No network, a failure or a null response each show a toast.
     */
    public final void requestTellUsStatus() {
        Map<String, String> data = new HashMap<>();
        request(AppCBSApi.class, "videoRecordSelectTellUs", data, new ResponseCallback<VideoRecordTellUsResult>() {
            @Override
            public void onRequest(ApiCall<VideoRecordTellUsResult> call) {
                AppUtils.log("WSVideoRecordListFragment", call.toString());

                showSimpleLoadDialog();
            }

            @Override
            public void onWaiting(ApiCall<VideoRecordTellUsResult> call) {
                onRequest(call);
            }

            @Override
            public void onNoNetwork(ApiCall<VideoRecordTellUsResult> call) {
                closeSimpleLoadDialog();

                showToast(getResString(R.string.dialog_text_m2));
            }

            @Override
            public void onFailure(ApiCall<VideoRecordTellUsResult> call, Throwable throwable) {
                AppUtils.log("WSVideoRecordListFragment", call.toString());

                closeSimpleLoadDialog();

                showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
            }

            @Override
            public void onResponse(ApiCall<VideoRecordTellUsResult> call, VideoRecordTellUsResult response) {
                AppUtils.log("WSVideoRecordListFragment", call.toString());

                closeSimpleLoadDialog();

                if (response != null) {
                    if (response.isSuccess()) {
                        showConfirmDialog(getResString(R.string.video_record_list_str_53), getResString(R.string.video_record_list_str_54), null, null);
                    } else if (response.getCode() != 45001) {
                        showToast(response.getMsg());
                    }
                } else {
                    showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                }

                if (response != null && response.getCode() == 45001) {
                    String msg = response.getMsg();
                    if (!TextUtils.isEmpty(msg)) {
                        SP.getInstance2().showShortVideoError(WSVideoRecordListFragment.this, msg, () -> goToMain());
                    }
                }
            }

            private void goToMain() {
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    startActivity(new Intent(activity, MainActivity.class));
                }
                finish();
            }
        });
    }

    /**
     * Static, so it is shared by every instance of this fragment; onDestroyView recycles it when
     * it is non-null and not yet recycled.
     */
    public static Bitmap cachedBitmap;
}
