/*
 * Runs a tabbed consultation list: onContentViewCreated adds four categories, wires the pager
 * through setupCategoryPager and loads the selected tab, and each load goes through loadCategory,
 * whose response is merged into consultationLists and handed to applyListResult for the adapter
 * and the empty views. Tabs with no rows, or whose result marks them unavailable, fall through
 * checkConsultationResult into showEmptyState or showCategoryState, which fill the no-data layout
 * from fields of the same list result, and the first tab's empty layout can start grabFastOrder.
 * Reloads also come from local broadcasts, incoming IM messages, pull-to-refresh, the recycler's
 * reload hook and dialog dismissal. refreshAllCategories and refreshCurrentCategory share one 200
 * ms debounce through lastRefreshTime, and the static orderNo rides along with the loads they
 * start before they clear it.
 */
package cn.fenvatec.app.consultation;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.main.MainActivity;
import cn.fenvatec.app.result.ConsHowResult;
import cn.fenvatec.app.result.ConsListResult;
import cn.fenvatec.app.result.ConsListResult.Consultation;
import cn.fenvatec.app.result.FastConsGrabOrderResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.im.IM;
import com.dalritec.core.im.IMReceiveMessageListener;
import com.dalritec.core.im.IMStatusChangedListener;
import com.dalritec.core.im.SimpleIMStatusChangedListener;
import com.dalritec.core.im.TextMessage;
import com.dalritec.core.ui.Category;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiCall;
import unnamed.ActionTextHelper;
import unnamed.ConsServiceTipDialog;
import unnamed.AppUtils;
import unnamed.ConsultationListAdapter;
import unnamed.AgreementUrls;
import unnamed.ToolbarMenuListener;
import unnamed.HostFragment;
import unnamed.ResponseCallback;
import unnamed.BaseFragmentPresenter;
import unnamed.ConsultationTimer;
import unnamed.ConsultationTimerListener;

/**
 * Consultation list screen with one pager tab per Category. Each tab keeps its own recycler, page
 * counter and accumulated rows, all keyed by the Category object. ConsultationTimer and the IM
 * listeners are registered in onContentViewCreated and removed in onDestroyView.
 */
public class ConsListFragment extends HostFragment<BaseFragmentPresenter> implements ToolbarMenuListener, ConsultationTimerListener, UIRecyclerView.OnReloadListener {
    /**
     * False from onCreate until onResume. Incoming IM messages refresh the lists
     * only while it is true.
     */
    public boolean resumed;
    /**
     * Set on create so the first onResume reloads every tab. It is cleared after every
     * visibility either way.
     */
    public boolean pendingRefresh;
    /**
     * Time in milliseconds of the last refresh that passed the debounce. Both refreshAllCategories
     * and refreshCurrentCategory read and write it, so either one suppresses the other for 200 ms.
     */
    public long lastRefreshTime;
    /**
     * Tab order equals list order: the pager position, the index handed to selectTab and
     * currentTabIndex all index into this list, and Category objects from it are the keys of the
     * three maps below.
     */
    public List<Category> categories = new ArrayList<>();
    /**
     * Last page number per category. A reset stores 1 before the request goes out. A load-more
     * stores its page only when that page arrives, so a failed one is asked for again.
     */
    public Map<Category, Integer> pageNumbers = new HashMap<>();
    /**
     * Accumulated rows per tab. The same list object is kept and passed to the adapter; a reset
     * clears it in place and each successful page is appended to it.
     */
    public Map<Category, List<Consultation>> consultationLists = new HashMap<>();
    /**
     * Filled by onRecyclerCreated. Until a tab's recycler exists, load callbacks still update data
     * but skip all view work for that tab.
     */
    public Map<Category, UIRecyclerView> recyclerViews = new HashMap<>();
    /**
     * Set as the tag of the auth container in showAuthTip before updateTopTip receives that
     * container.
     */
    public String authTag;
    /**
     * Guards grabFastOrder so only one grab request is in flight; every terminal callback of that
     * request sets it back to false.
     */
    public boolean requesting = false;
    /**
     * Empty until getConsultationHowInfo succeeds; the service-help menu item opens whatever value
     * it holds at click time.
     */
    public String serviceUrl = "";
    /**
     * Shared across instances. When non-empty it is sent as order_no with list requests, and each
     * refresh that passes the debounce resets it to "".
     */
    public static String orderNo;
    /**
     * Holds the page chosen by onPageSelected until the pager goes idle; -1 means no pending
     * selection to check.
     */
    public int currentTabIndex = -1;
    /**
     * Stores the order number only when a non-null activity is passed; a null activity leaves the
     * previous value in place.
     */
    public static void setOrderNo(ConsDetailActivity a, String c) {
        if (a == null) return;
        orderNo = c;
    }

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false so the host fragment receives the inflated view and attaches it
        // itself.
        return inflater.inflate(R.layout.fragment_consultation_list,
                container, false);
    }

    @Override
    public void onDestroyView() {
        // Each removal matches an add in onContentViewCreated, so listener callbacks stop once the
        // view is torn down and a recreated view registers them afresh.
        ConsultationTimer.getInstance().removeListener(this);
        IM.getInstance().removeStatusChangedListener(statusChangedListener);
        IM.getInstance().removeReceiveMessageListener(receiveMessageListener);
        super.onDestroyView();
    }

    @Override
    public void onReload() {
        // Same path as a pull on the current tab, including the shared 200 ms debounce, so a
        // reload right after another refresh is dropped.
        refreshCurrentCategory();
    }

    @Override
    public void onMenuItemClick(final int category, int index) {
        // The first argument is not used; dispatch depends only on the menu item id, and unknown
        // ids do nothing.
        if (index == R.id.menu_id_cons_help) {
            FragmentActivity a = getActivity();
            if (a instanceof BaseActivity) {
                SP.getInstance2().showHelpContent((BaseActivity) a);
            }
        } else if (index == R.id.menu_id_service_help) {
            // Opens serviceUrl as it stands now, which stays "" if the how-info request has not
            // yet succeeded.
            SimpleWebFragment.open(ConsListFragment.this, serviceUrl);
        } else if (index == R.id.menu_id_reconnection) {
            sendLocalBroadcast("CheckIMConnectionStatus", null);
        }
    }

    /**
     * Indices outside 0..categories.size()-1 are ignored, which is 0..3 with the four tabs added
     * in onContentViewCreated.
     */
    public final void selectTab(int tabIndex) {
        if (tabIndex < 0 || tabIndex >= categories.size()) {
            return;
        }
        // Smooth-scrolls the pager; the resulting page selection and idle state run the
        // onPageSelected and onPageScrollStateChanged logic set up in setupCategoryPager.
        UICategoryRecyclerView categoryView = findView(R.id.category);
        if (categoryView != null) {
            categoryView.setCurrentItem(tabIndex, true);
        }
    }

    @Override
    public void onResume(Bundle bundle) {
        super.onResume(bundle);
        // Set before the pending refresh so message-driven refreshes are allowed from here on.
        resumed = true;
        // Only the first resume after onCreate reloads all tabs; later resumes find the flag
        // already cleared below.
        if (pendingRefresh) {
            refreshAllCategories();
        }
        pendingRefresh = false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Messages arriving between create and the first resume are ignored by
        // receiveMessageListener because of this flag.
        resumed = false;
        pendingRefresh = true;
    }

    @Override
    public void onReceiveLocalBroadcast(String event, Bundle data) {
        // A status change reloads every tab; the two user-status events only redraw the auth tip
        // bar.
        if ("RefreshConsultationStatus".equals(event)) {
            refreshAllCategories();
        } else if ("UpdateUserStatusInfoSuccess".equals(event)) {
            showAuthTip();
        } else if ("HideAuthingTip".equals(event)) {
            showAuthTip();
        }
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        // Runs before the lists exist, since the auth bar does not depend on categories.
        showAuthTip();
        ConsultationTimer.getInstance().addListener(this);
        IM.getInstance().addStatusChangedListener(statusChangedListener);
        IM.getInstance().addReceiveMessageListener(receiveMessageListener);
        // Asks for the current connection status so statusChangedListener can show or hide the
        // reconnect view from the start.
        IM.getInstance().requestConnectionStatus();
        // The third argument becomes titleCode, which loadCategory sends as "cur" and
        // applyListResult passes to the adapter; the first tab uses "4" while the others use "1"
        // to "3".
        categories.add(new Category(4,
                getResString(R.string.consultation_list_category0), "4", 0));
        categories.add(new Category(4,
                getResString(R.string.consultation_list_category1), "1", 0));
        categories.add(new Category(4,
                getResString(R.string.consultation_list_category2), "2", 0));
        categories.add(new Category(4,
                getResString(R.string.consultation_list_category3), "3", 0));

        // Must follow the adds above, because setupCategoryPager hands this list to setCategories
        // to build one recycler per entry.
        setupCategoryPager();

        // "SelectedTabIndex" defaults to 0, and selectTab ignores values outside the current
        // category range.
        Bundle arguments = getArguments();
        if (arguments != null) {
            int selectedTabIndex = arguments.getInt("SelectedTabIndex", 0);
            selectTab(selectedTabIndex);
        }

        // Runs after selectTab, since it loads whichever page the category view reports as
        // current.
        refreshCurrentCategory();
        // Fetches the service URL for the menu and may show the one-time tip dialog.
        loadConsultationHowInfo();

        setToolbarTitle(R.string.consultation_list_title); setToolbarMenu(R.menu.menu_consultation_list);

        // The long press that opens the IM consultation screen is only wired in debuggable builds.
        if (AppUtils.isDebuggable()) {
            View centerContainer = findView(cn.fenvatec.common.R.id.toolbar_center_container);
            if (centerContainer != null) {
                centerContainer.setOnLongClickListener(v -> onToolbarLongClick(v));
            }
        }
    }

    public final void refreshAllCategories() {
        // Ignore refresh requests arriving within 200 ms of the previous one.
        long refreshInterval = System.currentTimeMillis() - lastRefreshTime;
        // Example: refreshCurrentCategory at t=1000 ms stores 1000; a call here at t=1150 sees 150
        // < 200 and returns without loading or clearing orderNo.
        if (refreshInterval < 200) return;
        lastRefreshTime = System.currentTimeMillis();
        // Iterates a copy so the loop is not tied to changes in categories during the loads.
        List<Category> visibleCategories = new ArrayList<>(categories);
        for (Category category : visibleCategories) {
            loadCategory(category, true);
        }

        // Params are built synchronously inside loadCategory, so the requests above already carry
        // orderNo before it is cleared here.
        orderNo = "";
    }

    public final void refreshCurrentCategory() {
        // Ignore refresh requests arriving within 200 ms of the previous one.
        long refreshInterval = System.currentTimeMillis() - lastRefreshTime;
        if (refreshInterval < 200) return;
        lastRefreshTime = System.currentTimeMillis();
        UICategoryRecyclerView categoryView = findView(R.id.category);
        if (categoryView != null) {
            int currentItem = categoryView.getCurrentItem();
            // Guards against the pager reporting a position with no matching category.
            if (currentItem >= 0 && currentItem < categories.size()) {
                Category category = categories.get(currentItem);
                if (category != null) {
                    loadCategory(category, true);
                }
            }
        }

        // Cleared after the single load has read it, as in refreshAllCategories; a debounced call
        // returns earlier and keeps it.
        orderNo = "";
    }

    public final void loadConsultationHowInfo() {
        // Only a successful response has an effect; no-network and failure leave serviceUrl
        // unchanged and show nothing.
        request(AppCBSApi.class, "getConsultationHowInfo", new HashMap<String, String>(),
                new ResponseCallback<ConsHowResult>() {
                    @Override
                    public void onRequest(ApiCall<ConsHowResult> apiCall) {
                    }

                    @Override
                    public void onNoNetwork(ApiCall<ConsHowResult> apiCall) {
                    }

                    @Override
                    public void onResponse(ApiCall<ConsHowResult> apiCall, ConsHowResult result) {
                        if (result != null && result.isSuccess()) {
                            // Stored on every success, whether or not the tip dialog is shown.
                            setServiceUrl(ConsListFragment.this, result.getUrl());
                            // The dialog appears only while the server reports the tip as unread,
                            // and its URL is the same one just stored.
                            if (!result.isRead()) {
                                Bundle bundle = new Bundle();
                                bundle.putString("Url", result.getUrl());
                                ConsServiceTipDialog csd = new ConsServiceTipDialog();
                                csd.setArguments(bundle);
                                // Confirming the dialog sends readConsultationHowInfo through
                                // reloadHowInfo, whose response is ignored.
                                csd.setOnReadListener(() -> {
                                    reloadHowInfo(ConsListFragment.this);
                                });
                                csd.show(getChildFragmentManager(), "ConsServiceTipDialog");
                            }
                        }
                    }

                    @Override
                    public void onFailure(ApiCall<ConsHowResult> apiCall, Throwable error) {
                    }

                    @Override
                    public void onWaiting(ApiCall<ConsHowResult> apiCall) {
                    }
                });
    }

    /**
     * Maps counts to tab badge text: 0 or negative gives "", 7 gives "7", 99 gives "99", and 100
     * or more gives "99+".
     */
    public final String formatBadgeCount(int count) {
        if (count <= 0) {
            return "";
        }
        if (count <= 99) {
            return String.valueOf(count);
        }
        return "99+";
    }

    /**
     * Every list response carries counts for all four tabs, so any tab's load refreshes all
     * badges; badges are addressed by tab title string, not by Category.
     */
    public final void updateTabCounts(ConsListResult result) {
        UICategoryRecyclerView categoryView = findView(R.id.category);
        if (categoryView != null) {
            categoryView.setCategoryBadge(getResString(R.string.consultation_list_category0), formatBadgeCount(result.getFastWaitNum()), false);
            categoryView.setCategoryBadge(getResString(R.string.consultation_list_category1), formatBadgeCount(result.getProWaitNum()), false);
            categoryView.setCategoryBadge(getResString(R.string.consultation_list_category2), formatBadgeCount(result.getTalkingNum()), false);
            categoryView.setCategoryBadge(getResString(R.string.consultation_list_category3), formatBadgeCount(result.getOverNum()), false);
        }
    }

    /**
     * Configures the pager and its per-tab recyclers; does nothing if the category view is missing
     * from the layout.
     */
    public final void setupCategoryPager() {
        UICategoryRecyclerView categoryView = findView(R.id.category);
        if (categoryView != null) {
            categoryView.setFragment(this);
            categoryView.setContentAdapterClass(ConsultationListAdapter.class);
            categoryView.setSlidingTabTextSelectedColor(getResources().getColor(cn.fenvatec.common.R.color.color_yl_blue));
            categoryView.setSlidingTabIndicatorColor(getResources().getColor(cn.fenvatec.common.R.color.color_yl_blue));

            // Indicator padding in the view's own units as defined by UICategoryRecyclerView.
            categoryView.setSlidingTabIndicatorLRPadding(30);
            categoryView.setPagerTopContextView(R.layout.view_h_line_consultation_list_pager_top);
            categoryView.setCategoryItemEqually();
            categoryView.setRefreshView(cn.fenvatec.common.R.layout.view_recycler_refresh);
            categoryView.setLoadMoreView(cn.fenvatec.common.R.layout.view_recycler_loadmore);
            // onPageSelected records the target page and onPageScrollStateChanged acts on it once
            // the scroll settles, so a swipe across several pages loads only the page it ends on.
            categoryView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageSelected(int i) {
                    // Consumed and reset to -1 by onPageScrollStateChanged when the pager reaches
                    // state 0, which is ViewPager's idle state.
                    currentTabIndex = i;
                    if (i == 0) {
                        trackEvent("js_016");
                    } else if (i == 1) {
                        trackEvent("js_017");
                    } else if (i == 2) {
                        trackEvent("js_018");
                    } else if (i == 3) {
                        trackEvent("js_019");
                    }
                }

                @Override
                public void onPageScrolled(int i, float v, int i2) {
                }

                @Override
                public void onPageScrollStateChanged(int i) {
                    // Once the pager settles, load the selected tab if it has no data yet.
                    if (i == 0) {
                        if (currentTabIndex >= 0 && currentTabIndex < categories.size()) {
                            Category category = categories.get(currentTabIndex);
                            List<Consultation> data = consultationLists.get(category);
                            if (data == null || data.size() <= 0) {
                                loadCategory(category, true);
                            }
                            // Reset only when the stored index was in range, so a settled pager
                            // without a fresh selection does not reload again.
                            currentTabIndex = -1;
                        }
                    }
                }
            });
            // Callbacks fire per tab, so the same listener serves all recyclers and tells them
            // apart by the Category argument.
            categoryView.setOnCategoryRecyclerListener(new UICategoryRecyclerView.OnCategoryRecyclerListener() {
                @Override
                public void onRecyclerCreated(Category category, UIRecyclerView recycler) {
                    // Only the first tab passes the extra true argument to setNoDataView; tabs
                    // three and four share the default layout.
                    if (getResString(R.string.consultation_list_category0).equals(category.title)) {
                        recycler.setNoDataView(R.layout.view_consultation_list_no_data_fast, true);
                    } else if (getResString(R.string.consultation_list_category1).equals(category.title)) {
                        recycler.setNoDataView(R.layout.view_consultation_list_no_data_pro);
                    } else {
                        recycler.setNoDataView(R.layout.view_consultation_list_no_data_default);
                    }
                    // From here on loadCategory's callbacks can find this tab's recycler; it also
                    // becomes the target of the recycler's reload button via onReload.
                    recyclerViews.put(category, recycler);
                    recycler.setOnReloadListener(ConsListFragment.this);
                }

                @Override
                public void onRefresh(Category category, UIRecyclerView recycler) {
                    loadCategory(category, true);
                }

                @Override
                public void onLoadMore(Category category, UIRecyclerView recycler) {
                    loadCategory(category, false);
                }
            });
            // The callback runs per category and sets refresh and load-more modes from the tab
            // title.
            categoryView.setCategories(categories, (category, recycler) -> {
                configureRefreshMode(category, recycler);
            });
        }
    }

    /**
     * Returns true when a tab should show its state layout rather than list or empty content: code
     * 10109 on any tab, or for the first two tabs a fast or pro status other than 1. Example:
     * first tab, success, fast status 2 gives true; third tab, success, any status gives false.
     */
    public final boolean checkConsultationResult(Category category, ConsListResult result) {
        boolean empty = false;
        // Code 10109 counts as empty and, unlike other failures, shows no toast.
        if (result.getCode() == 10109) {
            empty = true;
        }
        // Any other unsuccessful result toasts its message; this also happens each time
        // showEmptyState or showCategoryState calls this method.
        if (!result.isSuccess() && !empty) {
            showToast(result.getMsg());
        }
        // The status checks are ORed in, so 10109 stays true whatever the status.
        if (getResString(R.string.consultation_list_category0).equals(category.title)) {
            empty |= (result.getFastConsStatus() != 1);
        } else if (getResString(R.string.consultation_list_category1).equals(category.title)) {
            empty |= (result.getProConsStatus() != 1);
        }
        return empty;
    }

    /**
     * Called by applyListResult when the adapter is empty. A true checkConsultationResult hands
     * off to showCategoryState; otherwise only the first tab fills its no-data layout here.
     */
    public final void showEmptyState(Category category, UIRecyclerView recycler, ConsListResult result) {
        if (category == null || recycler == null || result == null) return;
        // When this branch runs, the result's message may be toasted once here and again by the
        // check inside showCategoryState.
        if (this.checkConsultationResult(category, result)) {
            showCategoryState(category, result);
            return;
        }
        result.getOrderCount();
        result.getDoctorQRCodeUrl();
        int jisuOrderCount = result.getFastConsOrderCount();
        // Only the first tab's no-data layout has the grab container and the separate state
        // container that this method toggles.
        if (getResString(R.string.consultation_list_category0).equals(category.title)) {
            View noDataView = recycler.findNoDataViewById(R.id.no_data_container);
            if (noDataView != null) {
                noDataView.setVisibility(View.VISIBLE);
                TextView titleView = noDataView.findViewById(R.id.no_data_grab_title);
                if (titleView != null) {
                    titleView.setText(result.getTitle());
                }
                // Rebuilds the grab option rows from this result each time the empty tab is shown.
                showFastGrabOptions(noDataView, result);
                // The event sent depends on whether the fast order count is above zero.
                if (jisuOrderCount <= 0) {
                    trackEvent("js_022");
                } else {
                    trackEvent("js_020");
                }
            }
            // Hides the status layout so a previously shown state does not sit under the grab
            // options.
            View stateView = recycler.findNoDataViewById(R.id.state_container);
            if (stateView != null) {
                stateView.setVisibility(View.GONE);
            }
        } else if (getResString(R.string.consultation_list_category1).equals(category.title)) {
        }
    }

    /**
     * Builds up to three rows from the same item layout, each gated by its own can_show flag and
     * wired to grabFastOrder with order type 2, 3 or 4 in order.
     */
    public final void showFastGrabOptions(View noDataView, ConsListResult result) {
        LinearLayout container = noDataView.findViewById(R.id.no_data_grab_container);
        if (container == null) return;
        // Clearing first keeps repeated calls from stacking duplicate rows.
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(container.getContext());

        // A row is added only when its show flag is true; its button is still shown but disabled
        // when the matching can_use flag is false.
        if (result.jisu_sanjia_can_show()) {
            View itemView = inflater.inflate(R.layout.view_consultation_list_no_data_fast_item, container, false);
            if (itemView != null) {
                container.addView(itemView);
                TextView titleView = itemView.findViewById(androidx.core.R.id.title);
                if (titleView != null) {
                    titleView.setText(result.getjisu_sanjia_title());
                }
                TextView descView = itemView.findViewById(R.id.desc);
                if (descView != null) {
                    String notice = result.getjisu_sanjia_notice();
                    descView.setText(notice);
                    // Optional lines hide when their text is empty, so a row without a notice
                    // takes no space for it.
                    descView.setVisibility(TextUtils.isEmpty(notice) ? View.GONE : View.VISIBLE);
                }
                TextView bottomLeft = itemView.findViewById(R.id.info_left);
                if (bottomLeft != null) {
                    String num1 = result.getjisu_sanjia_num_1();
                    bottomLeft.setText(num1);
                    bottomLeft.setVisibility(TextUtils.isEmpty(num1) ? View.GONE : View.VISIBLE);
                }
                TextView bottomRight = itemView.findViewById(R.id.info_right);
                if (bottomRight != null) {
                    // Three parts are joined into one line, which is hidden only when the joined
                    // text is empty.
                    String text = result.getjisu_sanjia_str_1() + result.getjisu_sanjia_num_2() + result.getjisu_sanjia_str_2();
                    bottomRight.setText(text);
                    bottomRight.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                }
                TextView actionView = itemView.findViewById(io.rong.imkit.R.id.action);
                if (actionView != null) {
                    actionView.setText(getResString(R.string.consultation_str28, result.getjisu_sanjia_price()));
                    // A disabled button receives no clicks, so grabFastOrder is reached only for
                    // rows whose can_use flag is true.
                    actionView.setEnabled(result.jisu_sanjia_can_use());
                    actionView.setOnClickListener(v -> onSanjiaClick(v));
                }
            }
        }

        // Same row structure as above, using the putong fields and order type 3.
        if (result.jisu_putong_can_show()) {
            View itemView = inflater.inflate(R.layout.view_consultation_list_no_data_fast_item, container, false);
            if (itemView != null) {
                container.addView(itemView);
                TextView titleView = itemView.findViewById(androidx.core.R.id.title);
                if (titleView != null) {
                    titleView.setText(result.getjisu_putong_title());
                }
                TextView descView = itemView.findViewById(R.id.desc);
                if (descView != null) {
                    String notice = result.getjisu_putong_notice();
                    descView.setText(notice);
                    descView.setVisibility(TextUtils.isEmpty(notice) ? View.GONE : View.VISIBLE);
                }
                TextView bottomLeft = itemView.findViewById(R.id.info_left);
                if (bottomLeft != null) {
                    String num1 = result.getjisu_putong_num_1();
                    bottomLeft.setText(num1);
                    bottomLeft.setVisibility(TextUtils.isEmpty(num1) ? View.GONE : View.VISIBLE);
                }
                TextView bottomRight = itemView.findViewById(R.id.info_right);
                if (bottomRight != null) {
                    String text = result.getjisu_putong_str_1() + result.getjisu_putong_num_2() + result.getjisu_putong_str_2();
                    bottomRight.setText(text);
                    bottomRight.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                }
                TextView actionView = itemView.findViewById(io.rong.imkit.R.id.action);
                if (actionView != null) {
                    actionView.setText(getResString(R.string.consultation_str28, result.getjisu_putong_price()));
                    actionView.setEnabled(result.jisu_putong_can_use());
                    actionView.setOnClickListener(v -> onPutongClick(v));
                }
            }
        }

        // Same row structure, using the yizhen fields and order type 4.
        if (result.jisu_yizhen_can_show()) {
            View itemView = inflater.inflate(R.layout.view_consultation_list_no_data_fast_item, container, false);
            if (itemView != null) {
                container.addView(itemView);
                TextView titleView = itemView.findViewById(androidx.core.R.id.title);
                if (titleView != null) {
                    titleView.setText(result.getjisu_yizhen_title());
                }
                TextView descView = itemView.findViewById(R.id.desc);
                if (descView != null) {
                    String notice = result.getjisu_yizhen_notice();
                    descView.setText(notice);
                    descView.setVisibility(TextUtils.isEmpty(notice) ? View.GONE : View.VISIBLE);
                }
                TextView bottomLeft = itemView.findViewById(R.id.info_left);
                if (bottomLeft != null) {
                    String num1 = result.getjisu_yizhen_num_1();
                    bottomLeft.setText(num1);
                    bottomLeft.setVisibility(TextUtils.isEmpty(num1) ? View.GONE : View.VISIBLE);
                }
                TextView bottomRight = itemView.findViewById(R.id.info_right);
                if (bottomRight != null) {
                    String text = result.getjisu_yizhen_str_1() + result.getjisu_yizhen_num_2() + result.getjisu_yizhen_str_2();
                    bottomRight.setText(text);
                    bottomRight.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
                }
                TextView actionView = itemView.findViewById(io.rong.imkit.R.id.action);
                if (actionView != null) {
                    actionView.setText(getResString(R.string.consultation_str28, result.getjisu_yizhen_price()));
                    actionView.setEnabled(result.jisu_yizhen_can_use());
                    actionView.setOnClickListener(v -> onYizhenClick(v));
                }
            }
        }
    }

    /**
     * All four tabs allow pull-to-refresh, but only the fourth allows load-more, so loadCategory's
     * non-reset path is reached from that tab alone. A title matching none of the four leaves the
     * recycler's defaults.
     */
    private void configureRefreshMode(Category category, UIRecyclerView recycler) {
        if (getResString(R.string.consultation_list_category0).equals(category.title)) {
            recycler.setRefreshable(true);
            recycler.setLoadMoreable(false);
        } else if (getResString(R.string.consultation_list_category1).equals(category.title)) {
            recycler.setRefreshable(true);
            recycler.setLoadMoreable(false);
        } else if (getResString(R.string.consultation_list_category2).equals(category.title)) {
            recycler.setRefreshable(true);
            recycler.setLoadMoreable(false);
        } else if (getResString(R.string.consultation_list_category3).equals(category.title)) {
            recycler.setRefreshable(true);
            recycler.setLoadMoreable(true);
        }
    }

    /**
     * Sends one page request for a tab; isReset true means page 1 and replacing the rows, false
     * means the next page appended to the rows.
     */
    public final void loadCategory(Category category, boolean isReset) {
        if (category == null) return;
        String method = "";
        Integer pn = pageNumbers.get(category);
        // A tab that has never loaded counts as page 1, so a first load-more asks for page 2.
        int pageNumber = (pn != null ? pn : 1);
        if (isReset) {
            pageNumber = 1;
            pageNumbers.put(category, pageNumber);
        } else {
            // Example: stored page 2 sends page 3; the map keeps 2 until the response succeeds, so
            // a failed page 3 is asked for again.
            pageNumber += 1;
        }
        // Without stored user status info no request is sent, though a reset has already set the
        // page counter.
        UserInfoResult.UserStatusInfo info = SP.getInstance2().getUserStatusInfo();
        if (info != null) {
            Map<String, String> params = new HashMap<String, String>();
            params.put("doctor_id", info.getDoctorId());
            params.put("page", String.valueOf(pageNumber));
            params.put("cur", category.titleCode);
            // Added only when set, so a normal load sends doctor_id, page and cur only.
            if (!TextUtils.isEmpty(orderNo)) params.put("order_no", orderNo);
            // The API method is chosen by comparing the tab title with the four category strings,
            // so the titles must match the ones used in onContentViewCreated.
            if (getResString(R.string.consultation_list_category0).equals(category.title)) {
                method = "getConsultationFastList";
            } else if (getResString(R.string.consultation_list_category1).equals(category.title)) {
                method = "getConsultationProList";
            } else if (getResString(R.string.consultation_list_category2).equals(category.title)) {
                method = "getConsultationTakingList";
            } else if (getResString(R.string.consultation_list_category3).equals(category.title)) {
                method = "getConsultationOverList";
            }

            // An unrecognised title sends no request, but a reset has already updated pageNumbers
            // above.
            if (TextUtils.isEmpty(method)) return;
            request(AppCBSApi.class, method, params,
                    new ResponseCallback<ConsListResult>() {
                        @Override
                        public void onRequest(ApiCall<ConsListResult> apiCall) {
                            AppUtils.log("ConsultationListFragment", apiCall.toString());
                            // Looked up at callback time, so a recycler created after the request
                            // was sent is still updated.
                            UIRecyclerView recycler = recyclerViews.get(category);
                            if (recycler != null) {
                                // The second tab's refresh is enabled again each time its request
                                // starts.
                                if (getResString(R.string.consultation_list_category1).equals(category.title)) {
                                    recycler.setRefreshable(true);
                                }
                                // The full-screen loading view appears only for an empty tab whose
                                // recycler has one; a tab with rows keeps its rows and relies on
                                // the refresh or load-more indicator.
                                boolean isAdapterInit = (recycler.getAdapter().getItemCount() <= 0 && recycler.hasLoadingView());
                                if (isAdapterInit) {
                                    recycler.showLoadingView();
                                } else {
                                    recycler.hideLoadingView();
                                }
                            }
                        }

                        @Override
                        public void onNoNetwork(ApiCall<ConsListResult> apiCall) {
                            // Treated like a failure with no Throwable, so the loading view is
                            // hidden and the refresh or load-more indicator is stopped.
                            onFailure(apiCall, null);
                        }

                        @Override
                        public void onResponse(ApiCall<ConsListResult> apiCall, ConsListResult result) {
                            AppUtils.log("ConsultationListFragment", apiCall.toString());
                            // A null result or a result marked unsuccessful goes to the else
                            // branch and leaves the stored rows and page unchanged.
                            if (result != null && result.isSuccess()) {
                                // A load-more's page counts once it has arrived.
                                if (!isReset) pageNumbers.put(category, Integer.valueOf(params.get("page")));
                                List<Consultation> datas = result.getConsultations();
                                // Reuses the stored list when present so the adapter keeps
                                // receiving the same list object.
                                List<Consultation> allDatas = consultationLists.get(category);
                                if (allDatas == null) allDatas = new ArrayList<>();
                                // A reset drops earlier pages before adding page 1; a null page
                                // list leaves a reset tab empty.
                                if (isReset) allDatas.clear();
                                if (datas != null) allDatas.addAll(datas);
                                consultationLists.put(category, allDatas);
                                // Badges come from the same response as the rows, so they refresh
                                // with any tab's load.
                                updateTabCounts(result);
                                applyListResult(result, datas, allDatas, category.titleCode, category, isReset);
                            } else {
                                // Stops the indicators for the kind of load that was started, so
                                // the user can pull again.
                                UIRecyclerView recycler = recyclerViews.get(category);
                                if (recycler != null) {
                                    recycler.hideLoadingView();
                                    if (isReset) {
                                        recycler.finishRefresh();
                                    } else {
                                        recycler.finishLoadMore();
                                    }
                                }
                                // Only a result that arrived but was unsuccessful can show the
                                // state layout; a null result just stops the indicators.
                                if (result != null && !result.isSuccess()) {
                                    showCategoryState(category, result);
                                }
                            }
                        }

                        @Override
                        public void onFailure(ApiCall<ConsListResult> apiCall, Throwable error) {
                            AppUtils.log("ConsultationListFragment", apiCall.toString());
                            // No toast here; the only feedback on failure is the stopped
                            // indicator.
                            UIRecyclerView recycler = recyclerViews.get(category);
                            if (recycler != null) {
                                recycler.hideLoadingView();
                                if (isReset) {
                                    recycler.finishRefresh();
                                } else {
                                    recycler.finishLoadMore();
                                }
                            }
                        }

                        @Override
                        public void onWaiting(ApiCall<ConsListResult> apiCall) {
                            // Repeats the start-of-request view setup.
                            onRequest(apiCall);
                        }
                    });
        }
    }

    /**
     * type is the category's titleCode and is passed to the adapter with the full accumulated
     * list. Emptiness is judged from the adapter's count after setConsultations.
     */
    public final void applyListResult(ConsListResult result, List<Consultation> consData, List<Consultation> allDatas, String type, Category category, boolean isReset) {
        // Does nothing for a tab whose recycler has not been created yet, though the data was
        // already stored by the caller.
        UIRecyclerView recycler = recyclerViews.get(category);
        if (recycler != null) {
            RecyclerView.Adapter adapter = recycler.getAdapter();
            if (adapter instanceof ConsultationListAdapter) {
                ((ConsultationListAdapter) adapter).setConsultations(allDatas, type);
            }
            // Stops whichever indicator matches the load kind before the empty check.
            if (isReset) {
                recycler.finishRefresh();
            } else {
                recycler.finishLoadMore();
            }
            recycler.hideLoadingView();

            // Example: a reset whose page has no rows leaves the adapter at 0, so the no-data view
            // is shown and showEmptyState decides its content.
            boolean isEmpty = recycler.getAdapter().getItemCount() <= 0;
            if (isEmpty) {
                recycler.showNoDataView();
                this.showEmptyState(category, recycler, result);
            } else {
                recycler.hideNoDataView();
            }
            // A load-more that returns no rows on a tab that already has rows marks the list as
            // fully loaded; a tab that is still empty is not marked.
            if (!isReset && (consData == null || consData.size() <= 0)) {
                if (allDatas.size() > 0) {
                    recycler.setLoadAlled();
                }
            }
            // Sends an empty or non-empty event for the second tab only.
            if (getResString(R.string.consultation_list_category1).equals(category.title)) {
                if (isEmpty) {
                    trackEvent("js_032");
                } else {
                    trackEvent("js_031");
                }
            }
        }
    }

    /**
     * Fills the state layout of the first two tabs; returns at once when checkConsultationResult
     * is false. Third and fourth tabs only get showNoDataView here.
     */
    public final void showCategoryState(Category category, ConsListResult result) {
        if (category == null || result == null) return;
        // Guarantees the status branches below run only for code 10109 or a status other than 1.
        if (!this.checkConsultationResult(category, result)) return;
        String showText = result.getShowText1();
        // TextUtils.isEmpty also covers null, so the replaceAll chain never runs on null.
        if (TextUtils.isEmpty(showText)) showText = "";
        // Removes every space and turns literal backslash-n pairs into line breaks; for example
        // the text "a b\\nc" becomes "ab", a line break, then "c".
        showText = showText.replaceAll(" ", "").replaceAll("\\n", "\n").replaceAll("\\\\n", "\n");
        String showTitle = result.getTitle();
        UIRecyclerView recycler = recyclerViews.get(category);
        TextView actionView;
        if (recycler != null) {
            recycler.showNoDataView();
            // The first and second tab branches differ only in which status, open URL and event
            // ids they read, and the first shows the notice line that the second hides.
            if (getResString(R.string.consultation_list_category0).equals(category.title)) {
                View noDataView = recycler.findNoDataViewById(R.id.no_data_container);
                if (noDataView != null) noDataView.setVisibility(View.GONE);
                View stateView = recycler.findNoDataViewById(R.id.state_container);
                if (stateView != null) {
                    stateView.setVisibility(View.VISIBLE);
                    // Status -1, 0, 2, 3 and 4 each change parts of the layout below; any other
                    // value shows only the title, the B and C lines and, on this tab, the notice
                    // line.
                    int status = result.getFastConsStatus();
                    TextView textTop = (TextView) recycler.findNoDataViewById(R.id.state_tip_top);
                    TextView tv1 = (TextView) recycler.findNoDataViewById(R.id.state_tip_top_text);
                    TextView textTitle = (TextView) recycler.findNoDataViewById(R.id.state_tip_title);
                    if (textTitle != null) {
                        textTitle.setText(showTitle);
                    }
                    // Status 2 shows the top banner with the cleaned text instead of the title;
                    // other statuses show the title.
                    if (status == 2) {
                        if (textTop != null) textTop.setVisibility(View.VISIBLE);
                        if (tv1 != null) {
                            tv1.setText(showText);
                            tv1.setVisibility(View.VISIBLE);
                        }
                        if (textTitle != null) textTitle.setVisibility(View.GONE);
                    } else {
                        if (textTop != null) textTop.setVisibility(View.GONE);
                        if (tv1 != null) tv1.setVisibility(View.GONE);
                        if (textTitle != null) textTitle.setVisibility(View.VISIBLE);
                    }
                    View tipContainer = recycler.findNoDataViewById(R.id.state_tip_container);
                    if (tipContainer != null) {
                        // Opaque white background only for status -1, transparent otherwise.
                        tipContainer.setBackgroundColor((status == -1) ? 0xFFFFFFFF : 0x00000000);
                    }
                    TextView tvTip = (TextView) recycler.findNoDataViewById(R.id.state_tip);
                    if (tvTip != null) {
                        // Statuses 3 and 4 append the call label to the tip and attach a single
                        // action whose URL starts with "call-yz", which handleFastCallUrl
                        // recognises.
                        if (status == 3 || status == 4) {
                            // Append a tappable "call" action to the tip text.
                            try {
                                // Builds {"actions":[{"name":label,"url":...}]} for
                                // ActionTextHelper; any exception while building or applying it is
                                // caught and the visibility line below still runs.
                                JSONObject action = new JSONObject();
                                action.put("name", getResString(R.string.consultation_str27));
                                action.put("url", "call-yz://service.example");
                                JSONArray actions = new JSONArray();
                                actions.put(action);
                                JSONObject actionJo = new JSONObject();
                                actionJo.put("actions", actions);
                                String tmpTip = showText + getResString(R.string.consultation_str27);
                                ActionTextHelper.setActionText(tvTip, tmpTip, actionJo.toString(), false, s -> handleFastCallUrl(s));
                            } catch (Exception e) {
                            }
                        } else {
                            tvTip.setText(showText);
                        }
                        // The tip line is shown only for statuses 0, 3 and 4.
                        tvTip.setVisibility(status == 0 || status == 3 || status == 4 ? View.VISIBLE : View.GONE);
                    }
                    // This block is shown only for status -1.
                    View bcdLayout = recycler.findNoDataViewById(R.id.state_tip_abcd);
                    if (bcdLayout != null) {
                        bcdLayout.setVisibility(status == -1 ? View.VISIBLE : View.GONE);
                    }
                    TextView tvB = (TextView) recycler.findNoDataViewById(R.id.state_tip_b);
                    if (tvB != null) {
                        // Takes the raw show text, without the space and line-break cleanup
                        // applied to the tip.
                        tvB.setText(result.getShowText1());
                        tvB.setVisibility(View.VISIBLE);
                    }
                    TextView tvC = (TextView) recycler.findNoDataViewById(R.id.state_tip_c);
                    if (tvC != null) {
                        tvC.setText(result.getShowText2());
                        tvC.setVisibility(View.VISIBLE);
                    }
                    TextView tvD = (TextView) recycler.findNoDataViewById(R.id.state_tip_d);
                    if (tvD != null) {
                        // The first tab shows the notice line; the second tab hides it.
                        tvD.setText(result.getShowTextNotice());
                        tvD.setVisibility(View.VISIBLE);
                    }
                    actionView = (TextView) recycler.findNoDataViewById(R.id.state_action);
                    if (actionView != null) {
                        // INVISIBLE keeps the button's space in the layout for statuses other than
                        // -1 and 2; those two get their own labels.
                        actionView.setVisibility((status == -1 || status == 2) ? View.VISIBLE : View.INVISIBLE);
                        String txt = "";
                        if (status == -1) {
                            txt = getResString(R.string.consultation_str16);
                        } else if (status == 2) {
                            txt = getResString(R.string.consultation_str17);
                        }
                        actionView.setText(txt);
                        // Captured per call so the click opens the URL from this result, and the
                        // click logs an event only for status -1 or 2.
                        String url = result.getFastConsOpenUrl();
                        actionView.setOnClickListener(v -> onFastOpenUrlClick(url, status, v));
                    }

                    // Statuses 3 and 4 send no event here.
                    if (status == -1) {
                        trackEvent("js_023");
                    } else if (status == 0) {
                        trackEvent("js_025");
                    } else if (status == 2) {
                        trackEvent("js_026");
                    }
                }
            } else if (getResString(R.string.consultation_list_category1).equals(category.title)) {
                // Same layout steps as the first tab, with the pro status and pro open URL.
                View noDataView = recycler.findNoDataViewById(R.id.no_data_container);
                if (noDataView != null) noDataView.setVisibility(View.GONE);
                View stateView = recycler.findNoDataViewById(R.id.state_container);
                if (stateView != null) {
                    stateView.setVisibility(View.VISIBLE);
                    // For this tab checkConsultationResult is true when the pro status is not 1 or
                    // the code is 10109.
                    int status = result.getProConsStatus();
                    TextView textTop = (TextView) recycler.findNoDataViewById(R.id.state_tip_top);
                    TextView tv1 = (TextView) recycler.findNoDataViewById(R.id.state_tip_top_text);
                    TextView textTitle = (TextView) recycler.findNoDataViewById(R.id.state_tip_title);
                    if (textTitle != null) {
                        textTitle.setText(showTitle);
                    }
                    if (status == 2) {
                        if (textTop != null) textTop.setVisibility(View.VISIBLE);
                        if (tv1 != null) {
                            tv1.setText(showText);
                            tv1.setVisibility(View.VISIBLE);
                        }
                        if (textTitle != null) textTitle.setVisibility(View.GONE);
                    } else {
                        if (textTop != null) textTop.setVisibility(View.GONE);
                        if (tv1 != null) tv1.setVisibility(View.GONE);
                        if (textTitle != null) textTitle.setVisibility(View.VISIBLE);
                    }
                    View tipContainer = recycler.findNoDataViewById(R.id.state_tip_container);
                    if (tipContainer != null) {
                        tipContainer.setBackgroundColor((status == -1) ? 0xFFFFFFFF : 0x00000000);
                    }
                    TextView tvTip = (TextView) recycler.findNoDataViewById(R.id.state_tip);
                    if (tvTip != null) {
                        if (status == 3 || status == 4) {
                            // Append a tappable "call" action to the tip text.
                            try {
                                JSONObject action = new JSONObject();
                                action.put("name", getResString(R.string.consultation_str27));
                                action.put("url", "call-yz://service.example");
                                JSONArray actions = new JSONArray();
                                actions.put(action);
                                JSONObject actionJo = new JSONObject();
                                actionJo.put("actions", actions);
                                String tmpTip = showText + getResString(R.string.consultation_str27);
                                ActionTextHelper.setActionText(tvTip, tmpTip, actionJo.toString(), false, s -> handleProCallUrl(s));
                            } catch (Exception e) {
                            }
                        } else {
                            tvTip.setText(showText);
                        }
                        tvTip.setVisibility(status == 0 || status == 3 || status == 4 ? View.VISIBLE : View.GONE);
                    }
                    View bcdLayout = recycler.findNoDataViewById(R.id.state_tip_abcd);
                    if (bcdLayout != null) {
                        bcdLayout.setVisibility(status == -1 ? View.VISIBLE : View.GONE);
                    }
                    TextView tvB = (TextView) recycler.findNoDataViewById(R.id.state_tip_b);
                    if (tvB != null) {
                        tvB.setText(result.getShowText1());
                        tvB.setVisibility(View.VISIBLE);
                    }
                    TextView tvC = (TextView) recycler.findNoDataViewById(R.id.state_tip_c);
                    if (tvC != null) {
                        tvC.setText(result.getShowText2());
                        tvC.setVisibility(View.VISIBLE);
                    }
                    TextView tvD = (TextView) recycler.findNoDataViewById(R.id.state_tip_d);
                    if (tvD != null) {
                        // Unlike the first tab, the notice line is always hidden here.
                        tvD.setVisibility(View.GONE);
                    }
                    actionView = (TextView) recycler.findNoDataViewById(R.id.state_action);
                    if (actionView != null) {
                        actionView.setVisibility((status == -1 || status == 2) ? View.VISIBLE : View.INVISIBLE);
                        String txt = "";
                        if (status == -1) {
                            txt = getResString(R.string.consultation_str16);
                        } else if (status == 2) {
                            txt = getResString(R.string.consultation_str17);
                        }
                        actionView.setText(txt);
                        // The click opens this result's pro URL and logs its own event ids for
                        // status -1 or 2.
                        String url = result.getProConsOpenUrl();
                        actionView.setOnClickListener(v -> onProOpenUrlClick(url, status, v));
                    }

                    if (status == -1) {
                        trackEvent("js_033");
                    } else if (status == 0) {
                        trackEvent("js_035");
                    } else if (status == 2) {
                        trackEvent("js_036");
                    }
                }
            }
        }
    }

    /**
     * Called by ActionTextHelper with the tapped action's URL; only URLs starting with "call-yz"
     * show the help content.
     */
    private boolean handleFastCallUrl(String url) {
        if (url.startsWith("call-yz")) {
            SP.getInstance2().showHelpContent((BaseActivity) getActivity());
        }
        // Returns true for every URL, including ones it ignores.
        return true;
    }

    /**
     * Opens the URL in SimpleWebFragment whatever the status; tracking is sent only for status -1
     * or 2.
     */
    private void onFastOpenUrlClick(String url, int status, View v) {
        SimpleWebFragment.open(ConsListFragment.this, url);
        if (status == -1) {
            trackEvent("js_024");
        } else if (status == 2) {
            trackEvent("js_027");
        }
    }

    /**
     * Same handling as handleFastCallUrl, used by the second tab's tip.
     */
    private boolean handleProCallUrl(String url) {
        if (url.startsWith("call-yz")) {
            SP.getInstance2().showHelpContent((BaseActivity) getActivity());
        }
        return true;
    }

    /**
     * Same as onFastOpenUrlClick but with the second tab's event ids.
     */
    private void onProOpenUrlClick(String url, int status, View v) {
        SimpleWebFragment.open(ConsListFragment.this, url);
        if (status == -1) {
            trackEvent("js_034");
        } else if (status == 2) {
            trackEvent("js_037");
        }
    }

    /**
     * Called at view creation and on the two user-status broadcasts; the views may be null if the
     * layout lacks them, and are passed through as found.
     */
    public final void showAuthTip() {
        View agreement = findView(R.id.auth_container);
        TextView info = findView(R.id.auth_tip);
        TextView gotoTv = findView(R.id.auth_goto);
        ImageView closeIv = findView(R.id.auth_close);
        if (agreement != null) {
            // The tag is set only when the container exists.
            agreement.setTag(authTag);
        }
        // Visibility and text of the bar are left to updateTopTip; this class only supplies the
        // click handling.
        SP.getInstance2().updateTopTip(ConsListFragment.this, agreement, info, gotoTv, closeIv, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Branches on the clicked view's tag; tags other than "Auth" and "SetBankCard" do
                // nothing.
                String st = (String) v.getTag();
                if ("Auth".equals(st)) {
                    MainActivity.noOp();
                    SimpleWebFragment.open(ConsListFragment.this, AgreementUrls.AUTH_URL);
                    trackEvent("210011");
                } else if ("SetBankCard".equals(st)) {
                    MainActivity.noOp();
                    SimpleWebFragment.open(ConsListFragment.this, AgreementUrls.BANK_CARD_URL);
                    trackEvent("210013");
                }
            }
        });
    }

    /**
     * Wired only in debuggable builds; opens the IM consultation list when the host is a
     * BaseActivity.
     */
    private boolean onToolbarLongClick(View view) {
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivity) {
            IM.getInstance().startIMConsListFragment(activity);
        }
        // Returns true so the long click is consumed either way.
        return true;
    }

    /**
     * Sends one grab request for the given order type (2, 3 or 4 from the grab rows). A second tap
     * while a request is pending returns here without sending.
     */
    public final void grabFastOrder(int orderType) {
        if (requesting) return;
        requesting = true;
        Map<String, String> params = new HashMap<>();
        // order_type is the only parameter; the server decides which consultation is returned.
        params.put("order_type", String.valueOf(orderType));
        request(AppCBSApi.class, "fastConsGrabOrder", params,
                new ResponseCallback<FastConsGrabOrderResult>() {
                    @Override
                    public void onRequest(ApiCall<FastConsGrabOrderResult> apiCall) {
                        AppUtils.log("ConsultationListFragment", apiCall.toString());
                    }

                    @Override
                    public void onNoNetwork(ApiCall<FastConsGrabOrderResult> apiCall) {
                        showToast(getResString(R.string.dialog_text_m2));
                        requesting = false;
                    }

                    @Override
                    public void onResponse(ApiCall<FastConsGrabOrderResult> apiCall,
                                           FastConsGrabOrderResult result) {
                        AppUtils.log("ConsultationListFragment", apiCall.toString());
                        // A null result shows the generic network error toast; an unsuccessful one
                        // shows its message in a dialog.
                        if (result != null) {
                            if (result.isSuccess()) {
                                Consultation cons = result.getConsultation();
                                // Asks for a connection check before opening the chat when not
                                // connected, but still opens it.
                                if (!IM.isConnected()) {
                                    sendLocalBroadcast("CheckIMConnectionStatus", null);
                                }
                                // Skipped when the fragment is no longer attached; requesting is
                                // still reset below.
                                FragmentActivity activity = getActivity();
                                if (activity != null) {
                                    Bundle args = new Bundle();
                                    args.putString("From", "4");
                                    args.putString("IMUserId", cons.getIMUserId());
                                    args.putString("Name", cons.getName());
                                    args.putString("OrderId", cons.getId());
                                    args.putString("OrderNo", cons.getOrderNo());
                                    args.putString("PatientId", cons.getPatientId());
                                    args.putInt("Gender", cons.getSex());
                                    args.putInt("Age", cons.getAge());
                                    IM.getInstance().startIMConsDetailFragment(
                                            activity, cons.getIMUserId(), args);
                                }
                            } else {
                                String tip = result.getMsg();
                                // Same cleanup as the state text: spaces removed and literal
                                // backslash-n pairs made into line breaks.
                                tip = tip.replaceAll(" ", "")
                                        .replaceAll("\\n", "\n")
                                        .replaceAll("\\\\n", "\n");
                                // Dismissing the dialog reloads the current tab, subject to the
                                // 200 ms debounce.
                                showConfirmDialog(tip, getResString(R.string.consultation_str19), null, null, null, dialog -> {
                                    onDialogDismissRefresh(ConsListFragment.this);
                                });
                                // Codes 41201, 41202 and 41203 each send their own event; other
                                // codes send none.
                                if (result.getCode() == 41201) {
                                    trackEvent("js_029");
                                } else if (result.getCode() == 41202) {
                                    trackEvent("js_028");
                                } else if (result.getCode() == 41203) {
                                    trackEvent("js_030");
                                }
                            }
                        } else {
                            showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                        }
                        // Reached for every response, null or not, so the next grab is allowed.
                        requesting = false;
                    }

                    @Override
                    public void onFailure(ApiCall<FastConsGrabOrderResult> apiCall, Throwable error) {
                        AppUtils.log("ConsultationListFragment", apiCall.toString());
                        // Failure and no-network both reset requesting, so only onRequest and
                        // onWaiting leave a grab marked as pending.
                        showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                        requesting = false;
                    }

                    @Override
                    public void onWaiting(ApiCall<FastConsGrabOrderResult> apiCall) {
                        onRequest(apiCall);
                    }
                });
    }

    /**
     * Static entry so the dialog callback can refresh the given instance.
     */
    public static void onDialogDismissRefresh(ConsListFragment f) {
        f.refreshCurrentCategory();
    }

    /**
     * Grab row handlers differ only in order type: 2 here, 3 and 4 below.
     */
    private void onSanjiaClick(View view) {
        grabFastOrder(2);
    }

    private void onPutongClick(View view) {
        grabFastOrder(3);
    }

    private void onYizhenClick(View view) {
        grabFastOrder(4);
    }

    /**
     * Refreshes only the countdowns of the second tab's rows; no data is reloaded.
     */
    @Override
    public void onConsultationTimerChanged() {
        List<Category> tmps = new ArrayList<>(categories);
        Category proCategory = null;
        // Scans every category, so if several matched the title the last one would be used.
        for (Category ca : tmps) {
            if (getResString(R.string.consultation_list_category1).equals(ca.title)) {
                proCategory = ca;
            }
        }
        if (proCategory != null) {
            UIRecyclerView recycler = recyclerViews.get(proCategory);
            if (recycler != null) {
                // Posting defers the adapter call to the recycler's message queue.
                recycler.post(() -> {
                    RecyclerView.Adapter adapter = recycler.getAdapter();
                    if (adapter instanceof ConsultationListAdapter) {
                        ConsultationListAdapter ca = (ConsultationListAdapter) adapter;
                        ca.refreshCountdown();
                    }
                });
            }
        }
    }

    /**
     * Toggles the reconnect view: hidden while connecting or connected, shown on disconnect or
     * offline with a click that broadcasts a connection check.
     */
    public final IMStatusChangedListener statusChangedListener = new SimpleIMStatusChangedListener() {
        private void checkImConnection(View view) {
            sendLocalBroadcast("CheckIMConnectionStatus", null);
        }

        private void showReconnectOnDisconnected(View view) {
            View reconnectView = view.findViewById(R.id.reconnection_click);
            if (reconnectView != null) {
                reconnectView.setVisibility(View.VISIBLE);
                reconnectView.setOnClickListener(v -> checkImConnection(v));
            }
        }

        // getView is checked because callbacks can arrive when the fragment has no view; changes
        // are posted to the view.
        @Override
        public void onIMConnecting() {
            super.onIMConnecting();
            final View view = getView();
            if (view != null) {
                view.post(() -> {
                    View reconnectView = view.findViewById(R.id.reconnection_click);
                    if (reconnectView != null) {
                        reconnectView.setVisibility(View.GONE);
                    }
                });
            }
        }

        @Override
        public void onIMConnected() {
            super.onIMConnected();
            View view = getView();
            if (view != null) {
                view.post(() -> {
                    View reconnectView = view.findViewById(R.id.reconnection_click);
                    if (reconnectView != null) {
                        reconnectView.setVisibility(View.GONE);
                    }
                });
            }
        }

        // Disconnected and offline use separate but identical helpers to show the reconnect view.
        @Override
        public void onIMDisConnected() {
            super.onIMDisConnected();
            View view = getView();
            if (view != null) {
                view.post(() -> showReconnectOnDisconnected(view));
            }
        }

        // The click set here broadcasts the same connection check as the disconnected case.
        @Override
        public void onIMOffline() {
            super.onIMOffline();
            View view = getView();
            if (view != null) {
                view.post(() -> showReconnectOnOffline(view));
            }
        }

        // No extra handling beyond the base listener.
        @Override
        public void onUnReadMessageCountChanged(int count) {
            super.onUnReadMessageCountChanged(count);
        }

        private void checkImConnectionFromOffline(View view) {
            sendLocalBroadcast("CheckIMConnectionStatus", null);
        }

        private void showReconnectOnOffline(View view) {
            View reconnectView = view.findViewById(R.id.reconnection_click);
            if (reconnectView != null) {
                reconnectView.setVisibility(View.VISIBLE);
                reconnectView.setOnClickListener(v -> checkImConnectionFromOffline(v));
            }
        }
    };
    /**
     * Refreshes every tab on incoming messages, but only while resumed and not for admin-flagged
     * messages; bursts within 200 ms collapse into one refresh through the shared debounce.
     */
    public IMReceiveMessageListener receiveMessageListener =
            new IMReceiveMessageListener() {
                // Messages whose extra carries userType 3 and adminType 3 do not trigger a refresh.
                private boolean isAdminMessage(Message msg) {
                    if (msg == null) return false;
                    MessageContent content = msg.getContent();
                    String extra = "";
                    if (content != null && content instanceof TextMessage) {
                        extra = ((TextMessage) content).getExtra();
                    }
                    // Logs the raw extra, which is "" when the content is not a TextMessage.
                    AppUtils.log("ConsultationListFragment", "Message Extra is " + extra);
                    JSONObject jo = null;
                    if (!TextUtils.isEmpty(extra)) {
                        try {
                            jo = new JSONObject(extra);
                        } catch (JSONException e) {
                        }
                    }
                    // Extra that is missing or not valid JSON leaves jo null, so the message
                    // counts as non-admin and does trigger a refresh.
                    if (jo != null) {
                        int userType = jo.optInt("userType", 0);
                        int adminType = jo.optInt("adminType", 0);
                        if (userType == 3 && adminType == 3) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public void onRongMessageReceived(Message msg) {
                    // A null message is dropped before the resumed check.
                    if (msg == null) return;
                    // While paused, messages cause no reload here; the onResume refresh only runs
                    // once after create, so a later resume does not catch up on them.
                    if (resumed) {
                        if (!isAdminMessage(msg)) {
                            refreshAllCategories();
                        }
                    }
                }
            };

    /**
     * Used by the how-info dialog's read callback to report the tip as read.
     */
    public static void reloadHowInfo(ConsListFragment fragment) {
        fragment.requestConsultationHowInfo();
    }

    /**
     * Returns the value just assigned.
     */
    public static String setServiceUrl(ConsListFragment fragment, String url) {
        return fragment.serviceUrl = url;
    }

    /**
     * Returns the value just assigned.
     */
    public static boolean setRequesting(ConsListFragment fragment, boolean requesting) {
        return fragment.requesting = requesting;
    }

    /**
     * Marks the how-info tip as read; every callback is empty, so failures are silent and
     * serviceUrl is not touched.
     */
    public final void requestConsultationHowInfo() {
        request(AppCBSApi.class, "readConsultationHowInfo", new HashMap<String, String>(),
                new ResponseCallback<ConsHowResult>() {
                    @Override
                    public void onRequest(ApiCall<ConsHowResult> apiCall) {
                    }

                    @Override
                    public void onNoNetwork(ApiCall<ConsHowResult> apiCall) {
                    }

                    @Override
                    public void onResponse(ApiCall<ConsHowResult> apiCall, ConsHowResult result) {
                    }

                    @Override
                    public void onFailure(ApiCall<ConsHowResult> apiCall, Throwable error) {
                    }

                    @Override
                    public void onWaiting(ApiCall<ConsHowResult> apiCall) {
                    }
                });
    }

    /**
     * Static helpers from here on read, set or forward to the passed instance and add no logic of
     * their own.
     */
    public static boolean getResumed(ConsListFragment f) {
        return f.resumed;
    }

    public static void refreshAllFromStatic(ConsListFragment f) {
        f.refreshAllCategories();
    }

    public static int getCurrentTabIndex(ConsListFragment f) {
        return f.currentTabIndex;
    }

    /**
     * Changing this outside the pager listener alters which tab the next idle scroll state checks.
     */
    public static int setCurrentTabIndex(ConsListFragment f, int index) {
        return f.currentTabIndex = index;
    }

    /**
     * Returns the live list, not a copy, so changes through it affect the tabs and indexes.
     */
    public static List getCategories(ConsListFragment f) {
        return f.categories;
    }

    public static Map getConsultationLists(ConsListFragment f) {
        return f.consultationLists;
    }

    /**
     * Same page and reset rules as loadCategory, without the refresh debounce or orderNo clearing.
     */
    public static void loadCategoryFromStatic(ConsListFragment f, Category category, boolean isReset) {
        f.loadCategory(category, isReset);
    }

    public static Map getRecyclerViews(ConsListFragment f) {
        return f.recyclerViews;
    }

    public static void updateTabCountsFromStatic(ConsListFragment f, ConsListResult result) {
        f.updateTabCounts(result);
    }

    /**
     * Raw lists are passed through unchecked to applyListResult.
     */
    public static void applyListResultFromStatic(ConsListFragment f, ConsListResult result,
                                                 List consData, List allDatas, String type, Category category, boolean isReset) {
        f.applyListResult(result, consData, allDatas, type, category, isReset);
    }

    public static void showCategoryStateFromStatic(ConsListFragment f, Category category, ConsListResult result) {
        f.showCategoryState(category, result);
    }
}
