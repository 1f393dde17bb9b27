/*
 * Shows a doctor's answers in three review-status tabs and pages each tab's list from the server.
 * Per-tab lists, page numbers and recycler views are kept in maps keyed by the Category instances
 * in categories. onContentViewCreated picks the answer method from the arguments, builds the three
 * categories, wires the category recycler view and loads the first tab. Refresh, load-more, tab
 * selection, broadcasts, sort toggling and month picking all end in loadAnswers. Its callback
 * merges the results, updates the header statistics and tab counts, and drives the recycler's
 * loading, empty and load-all states. The sort order and month filters are shared by all tabs, and
 * loadAnswers resets them for every tab except the review_success one.
 */
package cn.fenvatec.app.usercenter;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.base.SimpleDateSelector;
import cn.fenvatec.app.result.AnswerListResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.AnswerMethod;

import com.dalritec.core.ui.Category;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.CategoryAnswerAdapter;
import unnamed.AppUtils;
import unnamed.HostFragment;
import unnamed.ResponseCallback;
import unnamed.BaseFragmentPresenter;

/**
 * Subclasses must supply getAnswerType; the tab set, requests and view wiring are defined here.
 */
public abstract class UCCategoryListFragment extends HostFragment<BaseFragmentPresenter> {

    /**
     * Order matters: updateCategoryCounts reads index 0, 1 and 2 as the review, review_fail and
     * review_success tabs, in the order onContentViewCreated adds them.
     */
    public List<Category> categories = new ArrayList<>();
    /**
     * Each value accumulates every page loaded for that tab; a reload clears it in place before
     * the first page is appended.
     */
    public Map<Category, List<AnswerListResult.Answer>> answersByCategory = new HashMap<>();
    /**
     * Holds the last page requested per tab. It is written before the request is sent and is
     * rolled back when a load-more request fails, so the next load-more asks for the same page.
     */
    public Map<Category, Integer> pageByCategory = new HashMap<>();
    /**
     * Filled by onRecyclerCreated, so lookups return null until a tab's recycler exists; the
     * request callbacks then update only the data and skip the view state.
     */
    public Map<Category, UIRecyclerView> recyclerByCategory = new HashMap<>();

    // 排序方式
    public int sortOrder = 1;
    /**
     * Month filter as sent for voice answers, year followed by a two-digit month; "0" is the value
     * every reset writes back.
     */
    public String voiceMonth = "0";
    /**
     * Same month as voiceMonth but with a hyphen between year and month, sent only for text
     * answers.
     */
    public String textMonth = "0";

    /**
     * Chooses the endpoint, which month filter is sent, whether the tip is shown and whether the
     * play-count sort control is shown.
     */
    public AnswerMethod answerMethod = AnswerMethod.VOICE;// 语音 文字

    /**
     * Sent as the "type" request parameter; onCategoryClick also compares it with "1" and "2" to
     * choose a tracking event.
     */
    public abstract String getAnswerType();

    /**************************************************************************
     * 重写接口
     **************************************************************************/
    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without attaching, because the host attaches the returned view; the layout must
        // contain the category view found by R.id.category.
        return inflater.inflate(R.layout.fragment_uc_category_list, container, false);
    }

    /**************************************************************************
     * 界面事件
     **************************************************************************/
    // 排序
    public final void toggleSortOrder() {
        // play_count exists only inside the review_success tab's top container, so the toggle does
        // nothing while that container is not inflated.
        TextView playCount = findView(R.id.play_count);
        if (playCount != null) {
            // Cycles 1 to 2, 2 to 3 and 3 to 2, so after the first tap it alternates between 2 and
            // 3. Only loadAnswers and onPageSelected put it back to 1, and any other value is left
            // unchanged.
            if (sortOrder == 1) {
                sortOrder = 2;
            } else if (sortOrder == 2) {
                sortOrder = 3;
            } else if (sortOrder == 3) {
                sortOrder = 2;
            }

            // setCompoundDrawables draws with the drawable's own bounds, so the intrinsic size
            // must be set first or the icon would have zero size.
            Drawable drawableRight = getResources().getDrawable(R.drawable.drawable_sort);
            drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
            playCount.setCompoundDrawables(null, null, drawableRight, null);

            // Both orders 2 and 3 use the same drawable, and only the selected state tells order 3
            // apart from order 2.
            playCount.setSelected(sortOrder == 3);

            // Reloads page 1 of the visible tab so the list is fetched again in the new order.
            reloadCurrentCategory();
        }
    }

    /**************************************************************************
     * 广播
     **************************************************************************/
    @Override
    public void onReceiveLocalBroadcast(String action, Bundle data) {
        // Modify, append and refresh events reload every tab, while a delete reloads only the
        // visible one.
        if ("KnowledgeModifySuccess".equals(action)) {
            reloadAllCategories();
        } else if ("KnowledgeDeleteSuccess".equals(action)) {
            reloadCurrentCategory();
        } else if ("KnowledgeAppendSuccess".equals(action)) {
            reloadAllCategories();
        } else if ("RefreshQuestionList".equals(action)) {
            reloadAllCategories();
        }
    }

    /**************************************************************************
     * 内部函数
     **************************************************************************/
    public final void loadAnswers(final Category category, final boolean reload) {
        // 页码
        Integer p = pageByCategory.get(category);
        // A missing entry counts as page 1, so the first load-more on a tab that was never loaded
        // asks for page 2.
        int page = p != null ? p : 1;
        // The page is stored before the request is sent. For example, a tab at page 3 stores 4 on
        // load-more, and a failure rolls it back to 3.
        if (reload) {
            page = 1;
            pageByCategory.put(category, page);
        } else {
            page++;
            pageByCategory.put(category, page);
        }
        // 发起请求
        UserInfoResult.UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
        // Without stored user status info, or with a null category, no request is sent and none of
        // the callbacks below run.
        if (info != null && category != null) {
            String pagerTitle = getResString(R.string.user_category_review_success);
            // Loading any tab other than review_success resets the shared sort and month filters
            // before the parameters are built, so that request is sent with the defaults.
            if (!pagerTitle.equals(category.title)) {
                sortOrder = 1;// 重置排序
                voiceMonth = "0";//将月份归0
                textMonth = "0";
            }
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", info.getDoctorId());
            params.put("userstatus", String.valueOf(info.getUserStatus()));
            params.put("type", getAnswerType());
            // Carries the tab's titleCode, which is "1", "3" or "2" for the three tabs built in
            // onContentViewCreated.
            params.put("voice_status", category.titleCode);
            params.put("order", String.valueOf(sortOrder));
            // Text answers send the hyphenated month and voice answers send the unhyphenated one,
            // matching the two formats built in showDateSelector.
            if (answerMethod == AnswerMethod.TEXT) {
                params.put("month", textMonth);
            } else {
                params.put("month", voiceMonth);
            }
            params.put("page", String.valueOf(page));
            String actionName;
            // The endpoint action is chosen by answer method and passed to request together with
            // the AppCBSApi class.
            if (answerMethod == AnswerMethod.TEXT) {
                actionName = "getTextAnswerList";
            } else {
                actionName = "getAnswerList";
            }

            // The callback captures category and reload, so a response updates the tab that asked
            // for it even if the user has switched tabs since.
            request(AppCBSApi.class, actionName, params, new ResponseCallback<AnswerListResult>() {

                @Override
                public void onResponse(ApiCall<AnswerListResult> apiCall, final AnswerListResult result) {
                    AppUtils.log("UCCategoryListFragment", apiCall.toString());
                    if (result != null && result.isSuccess()) {
                        // 回答列表数据
                        List<AnswerListResult.Answer> answers = result.getAnswerList();
                        // Each text answer gets the tab's code parsed as an integer, e.g. "3"
                        // becomes 3; a non-numeric code is skipped silently and leaves that answer
                        // unchanged.
                        if (answerMethod == AnswerMethod.TEXT && answers != null) {
                            for (AnswerListResult.Answer a : answers) {
                                try {
                                    a.setVoiceStatus(Integer.valueOf(category.titleCode));
                                } catch (NumberFormatException ignore) {
                                }
                            }
                        }
                        // The existing list is reused so load-more appends to it, and a reload
                        // empties it before adding the first page.
                        List<AnswerListResult.Answer> answerList = answersByCategory.get(category);
                        if (answerList == null) {
                            answerList = new ArrayList<>();
                        }
                        if (reload) {
                            answerList.clear();
                        }
                        if (answers != null) {
                            answerList.addAll(answers);
                        }

                        // 顶部统计数据
                        TextView name_newly_yesterday = findView(R.id.name_newly_yesterday);
                        if (name_newly_yesterday != null) {
                            name_newly_yesterday.setText(result.getYesterdayName());
                        }
                        TextView name_newly_month = findView(R.id.name_newly_month);
                        if (name_newly_month != null) {
                            name_newly_month.setText(result.getMonthName());
                        }
                        TextView name_online = findView(R.id.name_online);
                        if (name_online != null) {
                            name_online.setText(result.getOnlineName());
                        }
                        TextView count_newly_yesterday = findView(R.id.count_newly_yesterday);
                        if (count_newly_yesterday != null) {
                            count_newly_yesterday.setText(String.valueOf(result.getYesterdayNum()));
                        }
                        TextView count_newly_month = findView(R.id.count_newly_month);
                        if (count_newly_month != null) {
                            count_newly_month.setText(String.valueOf(result.getMonthNum()));
                        }
                        TextView count_online = findView(R.id.count_online);
                        if (count_online != null) {
                            count_online.setText(String.valueOf(result.getOnlineNum()));
                        }

                        // The put is needed when the list was created just above; otherwise it
                        // stores the same instance again.
                        answersByCategory.put(category, answerList);
                        // Each response carries the counts for all three tabs, so every successful
                        // load refreshes all tab labels.
                        updateCategoryCounts(result);

                        UIRecyclerView recycleView = recyclerByCategory.get(category);
                        if (recycleView != null) {
                            RecyclerView.Adapter adapter = recycleView.getAdapter();
                            // setupCategoryRecycler sets CategoryAnswerAdapter as the content
                            // adapter class, and only an adapter of that type receives the merged
                            // list.
                            if (adapter instanceof CategoryAnswerAdapter) {
                                CategoryAnswerAdapter answerAdapter = (CategoryAnswerAdapter) adapter;
                                answerAdapter.setAnswers(answerMethod, answerList, sortOrder);
                            }
                            // 根据加载更多或者下拉刷新重置loadMore/Refresh的状态
                            if (reload) {
                                // A reload ends the pull-to-refresh state and a load-more ends the
                                // load-more state, matching whichever gesture started the request.
                                recycleView.finishRefresh();
                            } else {
                                recycleView.finishLoadMore();
                            }
                            recycleView.hideLoadingView();
                            // The empty view depends on the adapter's item count after the merge,
                            // not on the size of this response.
                            boolean isEmpty = recycleView.getAdapter().getItemCount() <= 0;
                            if (isEmpty) {
                                recycleView.showNoDataView();
                            } else {
                                recycleView.hideNoDataView();
                            }
                            // 根据加载更多加载后的实际条目数设置是否loadAll
                            if (!reload) {
                                // A tab is marked fully loaded only when a load-more returns no
                                // answers while earlier pages are already listed. For example, an
                                // empty page 4 after 30 listed items marks it; a short but
                                // non-empty page does not.
                                if (answers == null || answers.size() <= 0) {
                                    if (answerList.size() > 0) {
                                        recycleView.setLoadAlled();
                                    }
                                }
                            }
                        }
                    } else {
                        // For an unsuccessful result, a load-more rolls back the page and the list
                        // data is left untouched; only the loading indicators are ended.
                        if (!reload) {
                            rollbackPage(category);
                        }
                        UIRecyclerView recycleView = recyclerByCategory.get(category);
                        if (recycleView != null) {
                            recycleView.hideLoadingView();
                            if (reload) {
                                recycleView.finishRefresh();
                            } else {
                                recycleView.finishLoadMore();
                            }
                        }
                    }
                }

                @Override
                public void onFailure(ApiCall<AnswerListResult> apiCall, Throwable t) {
                    AppUtils.log("UCCategoryListFragment", apiCall.toString());
                    // A network failure is handled like an unsuccessful result: it rolls back a
                    // load-more and ends the indicator that started the request.
                    if (!reload) {
                        rollbackPage(category);
                    }
                    UIRecyclerView recycleView = recyclerByCategory.get(category);
                    if (recycleView != null) {
                        recycleView.hideLoadingView();
                        if (reload) {
                            recycleView.finishRefresh();
                        } else {
                            recycleView.finishLoadMore();
                        }
                    }
                }

                @Override
                public void onRequest(ApiCall<AnswerListResult> apiCall) {
                    AppUtils.log("UCCategoryListFragment", apiCall.toString());
                    UIRecyclerView recycleView = recyclerByCategory.get(category);
                    if (recycleView != null) {
                        // The full-screen loading view appears only when the list is still empty
                        // and the recycler has a loading view; otherwise the existing rows stay
                        // visible.
                        boolean isEmpty = recycleView.getAdapter().getItemCount() <= 0 && recycleView.hasLoadingView();
                        if (isEmpty) {
                            recycleView.showLoadingView();
                        } else {
                            recycleView.hideLoadingView();
                        }
                    }
                }

                @Override
                public void onWaiting(ApiCall<AnswerListResult> apiCall) {
                    // Waiting gets the same loading-view handling as a request that has just
                    // started.
                    onRequest(apiCall);
                }

                @Override
                public void onNoNetwork(ApiCall<AnswerListResult> apiCall) {
                    // No network is handled as a failure; onFailure never reads the throwable, so
                    // passing null is fine.
                    onFailure(apiCall, null);
                }
            });
        }
    }

    /**
     * Undoes the increment made by a failed load-more, e.g. 4 back to 3, so the next attempt asks
     * for the same page; a missing entry is left missing.
     */
    private void rollbackPage(Category category) {
        Integer current = pageByCategory.get(category);
        if (current != null) {
            pageByCategory.put(category, current - 1);
        }
    }

    public final void setupCategoryRecycler() {
        // All tab, listener and category setup is skipped when the layout has no category view.
        UICategoryRecyclerView cr = findView(R.id.category);
        if (cr != null) {
            cr.setFragment(this);
            // loadAnswers hands data only to this adapter type, so this line and that type check
            // must stay consistent.
            cr.setContentAdapterClass(CategoryAnswerAdapter.class);

            cr.setSlidingTabTextSelectedColor(getResources().getColor(cn.fenvatec.common.R.color.color_yl_blue));
            cr.setSlidingTabIndicatorColor(getResources().getColor(cn.fenvatec.common.R.color.color_yl_blue));
            cr.setSlidingTabIndicatorLRPadding(40);

            cr.setPagerTopContextView(R.layout.view_h_line_uc_category_pager_top);
            cr.setCategoryItemEqually();
            cr.setRefreshView(cn.fenvatec.common.R.layout.view_recycler_refresh);
            cr.setLoadMoreView(cn.fenvatec.common.R.layout.view_recycler_loadmore);
            // The position is bounds-checked against categories before it is used to pick a tab.
            cr.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    if (position >= 0 && position < categories.size()) {
                        Category category = categories.get(position);
                        String pagerTitle = getResString(R.string.user_category_review_success);
                        // Selecting the review_success tab always clears the month and sort
                        // filters, resets the month label and sort icon, and reloads that tab.
                        // Other tabs load only while their list is empty.
                        if (pagerTitle.equals(category.title)) {
                            voiceMonth = "0";
                            textMonth = "0";
                            sortOrder = 1;
                            // Empty year and month make updateQueryMonthText show the default,
                            // unfiltered label.
                            updateQueryMonthText("", "");
                            TextView playCount = findView(R.id.play_count);
                            if (playCount != null) {
                                // uc_down_up is the icon for order 1, the same icon the top
                                // container uses when it is created with order 1.
                                Drawable drawableRight = getResources().getDrawable(R.drawable.uc_down_up);
                                drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
                                playCount.setCompoundDrawables(null, null, drawableRight, null);
                            }
                            loadAnswers(category, true);
                        } else {
                            List<AnswerListResult.Answer> answerList = answersByCategory.get(category);
                            if (answerList == null || answerList.size() <= 0) {
                                loadAnswers(category, true);
                            }
                        }
                        // This tracking event fires only for text answers on the review_fail tab.
                        if (answerMethod == AnswerMethod.TEXT) {
                            String pagerTitle2 = getResString(R.string.user_category_review_fail);
                            if (pagerTitle2.equals(category.title)) {
                                trackEvent("470003");
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
            // Pull-to-refresh reloads page 1 and load-more requests the next page.
            // onRecyclerCreated registers each tab's recycler so the request callbacks can find
            // it.
            cr.setOnCategoryRecyclerListener(new UICategoryRecyclerView.OnCategoryRecyclerListener() {
                @Override
                public void onRefresh(Category category, UIRecyclerView uiRecyclerView) {
                    loadAnswers(category, true);
                }

                @Override
                public void onRecyclerCreated(Category category, UIRecyclerView recycleView) {
                    recyclerByCategory.put(category, recycleView);
                }

                @Override
                public void onLoadMore(Category category, UIRecyclerView uiRecyclerView) {
                    loadAnswers(category, false);
                }
            });
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            cr.setOnCreateRecyclerTopContainerListener(new UICategoryRecyclerView.OnCreateRecyclerTopContainerListener() {
                @Override
                public View onCreateRecyclerTopContainer(Category category, ViewGroup pager) {
                    String pagerTitle = getResString(R.string.user_category_review_success);
                    if (pagerTitle.equals(category.title)) {
                        View rootView = inflater.inflate(R.layout.view_category_recycler_top_context, pager, false);
                        // 顶部tip
                        View tipContainer = rootView.findViewById(R.id.tip_container);
                        // The tip is shown only for voice answers and hidden for text answers.
                        if (tipContainer != null) {
                            if (answerMethod == AnswerMethod.VOICE) {
                                tipContainer.setVisibility(View.VISIBLE);
                                TextView tip = rootView.findViewById(cn.fenvatec.common.R.id.tip);
                            } else {
                                tipContainer.setVisibility(View.GONE);
                            }
                        }
                        // 按照月份筛选
                        TextView queryMonth = rootView.findViewById(R.id.query_month);
                        // Tapping the month label opens the date selector, whose choice reloads
                        // the visible tab.
                        if (queryMonth != null) {
                            queryMonth.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showDateSelector();
                                }
                            });
                        }
                        // 按照播放次数排序
                        TextView playCount = rootView.findViewById(R.id.play_count);
                        if (playCount != null) {
                            if (answerMethod == AnswerMethod.VOICE) {
                                // The icon reflects the sortOrder in effect when the container is
                                // created. A container created after toggling to order 3 shows
                                // drawable_sort in the selected state.
                                if (sortOrder != 1) {
                                    Drawable drawableRight = getResources().getDrawable(R.drawable.drawable_sort);
                                    drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
                                    playCount.setCompoundDrawables(null, null, drawableRight, null);
                                    playCount.setSelected(sortOrder == 3);
                                } else {
                                    Drawable drawableRight = getResources().getDrawable(R.drawable.uc_down_up);
                                    drawableRight.setBounds(0, 0, drawableRight.getIntrinsicWidth(), drawableRight.getIntrinsicHeight());
                                    playCount.setCompoundDrawables(null, null, drawableRight, null);
                                }
                                playCount.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        toggleSortOrder();
                                    }
                                });
                                playCount.setVisibility(View.VISIBLE);
                            } else {
                                // For text answers the sort control is made INVISIBLE rather than
                                // GONE, so it keeps its place in the layout.
                                playCount.setVisibility(View.INVISIBLE);
                            }
                        }
                        return rootView;
                    } else {
                        return null;
                    }
                }
            });
            // A tap on the review_fail tab logs an event chosen by answer type; any type other
            // than "1" or "2" logs nothing.
            cr.setOnCategoryClickListener(new UICategoryRecyclerView.OnCategoryClickListener() {
                @Override
                public void onCategoryClick(Category category) {
                    if (getResString(R.string.user_category_review_fail).equals(category.title)) {
                        String answerType = getAnswerType();
                        if ("1".equals(answerType)) {
                            trackEvent("430003");
                        } else if ("2".equals(answerType)) {
                            trackEvent("440003");
                        }
                    }
                }
            });
            // categories must already hold all three tabs, because the recycler builds its tabs
            // from this list.
            cr.setCategories(categories, null);
        }
    }

    public void loadFirstCategory() {
        // Loads the review tab at index 0; does nothing when no categories exist.
        if (categories.size() > 0) {
            loadAnswers(categories.get(0), true);
        }
    }

    @Override
    public void onContentViewCreated(View root, Bundle savedInstanceState) {
        super.onContentViewCreated(root, savedInstanceState);
        // 页面参数
        Bundle args = getArguments();
        if (args != null) {
            AnswerMethod method = (AnswerMethod) args.getSerializable("AnswerMethod");
            answerMethod = method != null ? method : AnswerMethod.VOICE;
        }
        // The third value is the titleCode sent as voice_status; the add order fixes the tab order
        // that updateCategoryCounts relies on.
        categories.add(new Category(4, getResString(R.string.user_category_review), "1", 0));
        categories.add(new Category(4, getResString(R.string.user_category_review_fail), "3", 0));
        categories.add(new Category(4, getResString(R.string.user_category_review_success), "2", 0));
        // Setup must come before the first load so that the first tab's recycler can be registered
        // to receive the response.
        setupCategoryRecycler();
        loadFirstCategory();
    }

    public final void showDateSelector() {
        SimpleDateSelector sds = new SimpleDateSelector();
        sds.setOnDateSelectListener(new SimpleDateSelector.OnDateSelectListener() {
            @Override
            public void onDateSelect(String s, String m) {
                // A one-digit month is zero-padded. For example, with m "7" voiceMonth becomes s
                // followed by "07", and textMonth becomes s, "-" and "07".
                voiceMonth = String.format(Locale.CHINESE, "%s%s", s, m.length() == 1 ? "0" + m : m);
                textMonth = String.format(Locale.CHINESE, "%s-%s", s, m.length() == 1 ? "0" + m : m);
                updateQueryMonthText(s, m);
                // Only the review_success tab keeps these filters, because loading any other tab
                // resets them first.
                reloadCurrentCategory();
            }
        });
        showDialogFragment(sds);
    }

    // 更新所有列表
    public final void reloadAllCategories() {
        // Tabs load in list order, and the first two requests reset the shared sort and month
        // filters. The review_success tab is therefore reloaded with the defaults as well.
        for (Category category : categories) {
            loadAnswers(category, true);
        }
    }

    public final void updateCategoryCounts(AnswerListResult result) {
        UICategoryRecyclerView cr = findView(R.id.category);
        if (cr != null) {
            // Category 等待中 CBS
            cr.setCategoryCount(categories.get(0).title, String.valueOf(result.getWaitNum()));

            // Category 不通过 CBS
            Category failCategory = categories.get(1);
            cr.setCategoryCount(failCategory.title, String.valueOf(result.getNopassNum()));
            // The badge is "point" when at least one answer can be reset; an empty string is set
            // otherwise.
            cr.setCategoryBadge(failCategory.title, result.getCanResetNum() > 0 ? "point" : "", false);

            // Category 通过 CBS
            cr.setCategoryCount(categories.get(2).title, String.valueOf(result.getPassNum()));
        }
    }

    // 更新当前列表
    public final void reloadCurrentCategory() {
        UICategoryRecyclerView cr = findView(R.id.category);
        if (cr != null) {
            // The recycler's current item index is checked against categories before a tab is
            // looked up.
            int currentPage = cr.getCurrentItem();
            if (currentPage >= 0 && currentPage < categories.size()) {
                Category category = categories.get(currentPage);
                if (category != null) {
                    loadAnswers(category, true);
                }
            }
        }
    }

    public final void updateQueryMonthText(String s, String m) {
        TextView queryMonth = findView(R.id.query_month);
        if (queryMonth != null) {
            // Falls back to the default label when either part is empty; otherwise it formats the
            // year and zero-padded month with a hyphen into the filtered label.
            if (!TextUtils.isEmpty(s) && !TextUtils.isEmpty(m)) {
                queryMonth.setText(getResString(R.string.uc_answer_query_month1, String.format(Locale.CHINESE, "%s-%s", s, m.length() == 1 ? "0" + m : m)));
            } else {
                queryMonth.setText(getResString(R.string.uc_answer_query_month));
            }
        }
    }
}
