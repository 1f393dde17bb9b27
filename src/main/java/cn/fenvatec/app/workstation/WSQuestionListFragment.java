/*
 * Shows a tabbed list of questions for voice or text answering, with the mode taken from the
 * "AnswerMethod" argument and two fixed tabs built from string resources. On content creation it
 * configures the category pager, builds the tabs, fetches the doctor's diseases into
 * selectedCategories and refreshes every tab. loadQuestions is the one path that requests a page,
 * merges it into the tab's cached list and pushes it to the tab's UIRecyclerView from
 * recyclerViews. Pager callbacks, local broadcasts and the category picker result all reload
 * through it, and each response also refreshes the no-data view and the question-low tip.
 */
package cn.fenvatec.app.workstation;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.DoctorDiseResult;
import cn.fenvatec.app.result.QuestionFeedbackResult;
import cn.fenvatec.app.result.QuestionListResult;
import cn.fenvatec.app.result.RedPacketResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.ui.Category;
import com.dalritec.core.ui.UICategoryRecyclerView;
import com.dalritec.core.ui.UIRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AgreementUrls;
import unnamed.ApiCall;
import unnamed.AppUtils;
import unnamed.HostFragment;
import unnamed.ResponseCallback;
import unnamed.BaseFragmentPresenter;
import unnamed.QuestionListAdapter;

public class WSQuestionListFragment extends HostFragment<BaseFragmentPresenter> {
    /**
     * Tabs in pager order, so an index from the pager's current item maps straight to a tab here;
     * only buildCategories fills it.
     */
    public List<Category> categories = new ArrayList<>();
    /**
     * Specific categories the user follows, never holding the "全部" entry from the picker; replaced
     * as a whole by the picker result or by the disease fetch, and its size decides what the
     * no-data view shows.
     */
    public List<Category> selectedCategories = new ArrayList<>();
    /**
     * Questions gathered across all loaded pages of each tab; a refresh clears the list and a
     * load-more appends to it, and the same list instance is handed to the adapter.
     */
    public Map<Category, List<QuestionListResult.Question>> questionsByCategory = new HashMap<>();
    /**
     * Whether the question-low entry may show for each tab; seeded false for every tab at setup
     * and then overwritten by each successful list response.
     */
    public Map<Category, Boolean> tipShownByCategory = new HashMap<>();
    /**
     * Last requested page of each tab; a failed request can put null back when the tab had no
     * stored page.
     */
    public Map<Category, Integer> pageByCategory = new HashMap<>();
    /**
     * Filled by onRecyclerCreated; a load that finishes before its tab is registered still caches
     * data but leaves the list view untouched.
     */
    public Map<Category, UIRecyclerView> recyclerViews = new HashMap<>();
    /**
     * Chooses the list API, the red-packet type, the feedback position, the toolbar title and the
     * tracking codes.
     */
    public AnswerMethod answerMethod = AnswerMethod.VOICE;
    /**
     * The five share fields come from the latest successful list response of any tab; the failure
     * path and the question-low screen reuse them.
     */
    public String noDataShareDepa;
    public String noDataShareMoney;
    public String noDataShareAnswerMoney;
    public String noDataShareUrl;
    public String noDataShareActId;

    /**
     * Shared by every no-data feedback button; each button's tag carries the text sent as
     * feedback.
     */
    public final View.OnClickListener feedbackClickListener = v -> onFeedbackClick(v);

    /**
     * Passes the answer mode and the latest share values on, then tracks an event whose code
     * depends on the mode.
     */
    public final View.OnClickListener questionLowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("AnswerMethod", answerMethod);
            bundle.putString("NoDataShareDepa", noDataShareDepa);
            bundle.putString("NoDataShareMoney", noDataShareMoney);
            bundle.putString("NoDataShareAnswerMoney", noDataShareAnswerMoney);
            bundle.putString("NoDataShareUrl", noDataShareUrl);
            bundle.putString("NoDataShareActId", noDataShareActId);
            startFragment(WSQuestionLowFragment.class, bundle);
            if (answerMethod == AnswerMethod.VOICE) {
                trackEvent("210028");
            } else if (answerMethod == AnswerMethod.TEXT) {
                trackEvent("280029");
            }
        }
    };

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_question_list, container, false);
    }

    @Override
    public void onResume(Bundle bundle) {
        // The red-packet tip is requested on every resume, not only on first creation.
        super.onResume(bundle);
        fetchRedPacketInfo();
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        // Order matters: the pager gets its listeners before buildCategories hands it the tabs,
        // and the tip map is seeded before updateQuestionLowTip reads it.
        super.onContentViewCreated(view, savedInstanceState);
        showToolbar();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing or null argument falls back to VOICE; with no arguments at all the field
            // keeps its default VOICE.
            answerMethod = (AnswerMethod) bundle.getSerializable("AnswerMethod");
            if (answerMethod == null) {
                answerMethod = AnswerMethod.VOICE;
            }
        }
        if (answerMethod == AnswerMethod.TEXT) {
            setToolbarTitle(R.string.ws_str_5);
        } else {
            setToolbarTitle(R.string.ws_str_4);
        }
        LayoutInflater inflater = LayoutInflater.from(view.getContext());
        View action = inflater.inflate(R.layout.view_question_list_search_action, getToolbarContainer(), false);
        View search = action.findViewById(R.id.search_action);
        if (search != null) {
            search.setOnClickListener(v -> onSearchClick(v));
        }
        setToolbarRightView(action);

        setupCategoryPager();
        buildCategories();
        // Every tab starts with the question-low tip hidden until a response says otherwise.
        for (Category category : categories) {
            tipShownByCategory.put(category, false);
        }
        // Only the current tab's call changes the view, so this hides the entry for the visible
        // tab.
        for (Category category : categories) {
            updateQuestionLowTip(category);
        }
        fetchDoctorDiseases();
        // Each tab asks for page 1 here; onPageSelected later skips tabs whose cache is already
        // filled.
        reloadAllCategories();
        completeSetup();

        // Only debuggable builds get the long press on the toolbar centre.
        if (AppUtils.isDebuggable()) {
            View center = findView(cn.fenvatec.common.R.id.toolbar_center_container);
            if (center != null) center.setOnLongClickListener(v -> onLongClick(v));
        }
    }
    private boolean onLongClick(View v) {
        // Opens the voice answer screen with a placeholder question id of "0" and returns true so
        // the long press is consumed.
        Bundle bundle = new Bundle();
        bundle.putString("QuestionId", "0");
        bundle.putString("QuestionName", "测试问题");
        bundle.putString("KeywordId", "");
        bundle.putString("SeekCount", "0");
        startFragmentInActivity(WSAnswerWithVoiceFragment.class, WSAnswerWithVoiceActivity.class, bundle);
        return true;
    }

    @Override
    public void onReceiveLocalBroadcast(String action, Bundle data) {
        // "RefreshQuestionList" reloads every tab from page 1; the two status broadcasts redraw
        // the top tip and refetch the red packet; the auth broadcasts only ask SP.getInstance2()
        // to refresh user status.
        if ("RefreshQuestionList".equals(action)) {
            reloadAllCategories();
        } else if ("UpdateUserStatusInfoSuccess".equals(action)) {
            updateAuthTop();
            fetchRedPacketInfo();
        } else if ("HideAuthingTip".equals(action)) {
            updateAuthTop();
            fetchRedPacketInfo();
        } else if ("AuthFinish".equals(action) || "AuthFinish-Success".equals(action)) {
            SP.getInstance2().refreshUserStatus();
        }
    }

    @Override
    public void onRefreshData() {
        // Pull-to-refresh from the host reloads only the visible tab.
        reloadCurrentCategory();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 110 is the request code used by onAddCategoryClick; a result without "Selected" leaves
        // the selection as it was.
        if (requestCode == 110 && data != null) {
            List<Category> categories = data.getParcelableArrayListExtra("Selected");
            if (categories == null) return;
            List<Category> rs = new ArrayList<>();
            for (Category category : categories) {
                // The "全部" entry is dropped so the selection holds only specific categories.
                if ("全部".equals(category.title)) continue;
                rs.add(category);
            }
            // Clearing and refilling keeps the same list instance that updateNoDataView reads.
            selectedCategories.clear();
            selectedCategories.addAll(rs);
            updateSelectedCategoryDesc(rs);
            reloadCurrentCategory();
        }
    }

    private void onSearchClick(View v) {
        openSearchInput();
    }

    private View createCategoryHeader(LayoutInflater inflater, Category category, ViewGroup container) {
        // Only the tab titled with ws_str_2 gets a header with the set-category action; any other
        // tab gets null and so no header.
        if (getResString(R.string.ws_str_2).equals(category.title)) {
            View header = inflater.inflate(R.layout.view_question_list_set_category, container, false);
            View action = header.findViewById(R.id.set_category_action);
            if (action != null) {
                action.setOnClickListener(v -> onAddCategoryClick(v));
            }
            return header;
        }
        return null;
    }

    private void onAddCategoryClick(View v) {
        // The result comes back through onActivityResult with the same request code.
        startFragmentForResult(WSAddCategoryFragment.class, 110);
        trackEvent("210007");
    }

    private void onCategoryClick(Category category) {
        // Only tracks the click; reacting to the tab change is left to onPageSelected.
        trackEvent("210009");
    }

    public final void openSearchInput() {
        // Both modes open the search screen; the mode is passed along and decides the tracked
        // event.
        Bundle bundle = new Bundle();
        bundle.putSerializable("AnswerMethod", answerMethod);
        startFragmentInActivity(WSQuestionSearchInputFragment.class, WSQuestionSearchInputActivity.class, bundle);
        if (answerMethod == AnswerMethod.VOICE) {
            trackEvent("210002");
        } else if (answerMethod == AnswerMethod.TEXT) {
            trackEvent("280002");
        }
    }

    private void onFeedbackClick(View v) {
        // The feedback content is the button's tag set in updateNoDataView, for example "A,B" when
        // categories A and B are selected on the second tab; without user status or with an empty
        // tag only a generic toast is shown.
        final UserInfoResult.UserStatusInfo userStatus = SP.getInstance2().getUserStatusInfo();
        final String name = (String) v.getTag();
        if (userStatus != null && !TextUtils.isEmpty(name)) {
            final Map<String, String> params = new HashMap<>();
            params.put("doctor_id", userStatus.getDoctorId());
            params.put("content", name);
            // Position is "2" for text mode and "1" for any other mode.
            params.put("position", answerMethod == AnswerMethod.TEXT ? "2" : "1");
            request(AppCBSApi.class, "sendQuestionFeedback", params, new ResponseCallback<QuestionFeedbackResult>() {
                // The loading dialog opens on request or waiting and closes on response or
                // failure; no-network leaves the dialog alone.
                @Override
                public void onRequest(ApiCall<QuestionFeedbackResult> apiCall) {
                    showSimpleLoadDialog();
                }

                @Override
                public void onResponse(ApiCall<QuestionFeedbackResult> apiCall,
                                       QuestionFeedbackResult res) {
                    closeSimpleLoadDialog();
                    if (res != null) {
                        // The server's message is shown when there is a response at all, success
                        // or not; a null response shows the generic tip.
                        showToast(res.getMsg());
                    } else {
                        showToast(getResString(R.string.tip_text_p));
                    }
                }

                @Override
                public void onFailure(ApiCall<QuestionFeedbackResult> apiCall, Throwable t) {
                    closeSimpleLoadDialog();
                    showToast(getResString(R.string.tip_text_p));
                }

                @Override
                public void onWaiting(ApiCall<QuestionFeedbackResult> apiCall) {
                    showSimpleLoadDialog();
                }
                @Override
                public void onNoNetwork(ApiCall<QuestionFeedbackResult> apiCall) {
                }
            });
        } else {
            showToast(getResString(R.string.tip_text_p));
        }
    }

    private void onAuthClick(View v) {
        // The tag picks the page to open, "Auth" or "SetBankCard"; any other tag does nothing and
        // tracks nothing.
        String tag = (String) v.getTag();
        if ("Auth".equals(tag)) {
            SimpleWebFragment.open(this, AgreementUrls.AUTH_URL);
            trackEvent("210011");
        } else if ("SetBankCard".equals(tag)) {
            SimpleWebFragment.open(this, AgreementUrls.BANK_CARD_URL);
            trackEvent("210013");
        }
    }

    private void onShareClick(View v) {
        // Both tags are set on the share button in updateNoDataView; an empty URL skips opening
        // the page but the event is still tracked.
        String url = (String)v.getTag(R.id.id_url);
        String extras = (String)v.getTag(R.id.id_params);
        if (!TextUtils.isEmpty(url)) {
            SimpleWebFragment.open(this, url, extras);
        }
        if (answerMethod == AnswerMethod.VOICE) {
            trackEvent("210027");
        } else if (answerMethod == AnswerMethod.TEXT) {
            trackEvent("280028");
        }
    }

    public final void updateAuthTop() {
        // Hands the four top-tip views and the auth click handler to
        // SP.getInstance2().updateTopTip, which sets their content.
        View authContainer = findView(R.id.auth_container);
        TextView authTip = findView(R.id.auth_tip);
        TextView authGoto = findView(R.id.auth_goto);
        ImageView authClose = findView(R.id.auth_close);
        SP.getInstance2().updateTopTip(this, authContainer, authTip,
                authGoto, authClose, v -> onAuthClick(v));
    }

    public final void updateNoDataView(final UIRecyclerView listView, final Category category,
                   final boolean showNoDataShareTip,  final String depa, final String money,
                   final String answerMoney, final String url, final String actId) {
        // With items present only the no-data view is hidden; with none, isCA marks the tab titled
        // ws_str_1 and isCB a non-empty selection. For example, the second tab with no selection
        // and a share tip shows the set-category image, hides the share block and hides the
        // feedback button.
        RecyclerView.Adapter<?> adapter = listView.getAdapter();
        int count = adapter.getItemCount();
        if (count <= 0) {
            listView.showNoDataView();

            boolean isCA = getResString(R.string.ws_str_1).equals(category.title);
            boolean isCB = selectedCategories != null && selectedCategories.size() > 0;

            ImageView ia = (ImageView) listView.findNoDataViewById(R.id.no_setting_category);
            // The set-category image shows only when the tab is not ws_str_1 and nothing is
            // selected.
            if (ia != null) ia.setVisibility(isCA ? View.GONE : isCB ? View.GONE : View.VISIBLE);

            View view = listView.findNoDataViewById(R.id.no_data_b_container);
            if (view != null) {
                if (!showNoDataShareTip) {
                    view.setVisibility(View.GONE);
                } else {
                    // The share block shows only when the response asks for it and either isCA or
                    // isCB holds.
                    view.setVisibility(isCA ? View.VISIBLE : isCB ? View.VISIBLE : View.GONE);

                    if (isCA || isCB) {
                        TextView labelA = view.findViewById(R.id.no_data_b_label_1);
                        if (labelA != null) {
                            // Html.fromHtml renders the department text supplied by the response
                            // inside the ws_str_45 format.
                            labelA.setText(Html.fromHtml(getResString(R.string.ws_str_45, depa)));
                        }
                        TextView labelB = view.findViewById(R.id.no_data_b_label_2);
                        if (labelB != null) {
                            // With money "5", m is "5元", length 2, so the enlarged span covers
                            // rendered characters 13 to 15; offsets count text after Html.fromHtml
                            // strips the font tag.
                            String m = money + "元";
                            String f = getResString(R.string.ws_str_48, "<font color='#e60012'>" + m + "</font>");
                            SpannableString ss = new SpannableString(Html.fromHtml(f));
                            // enlarge the amount placed after the fixed text prefix
                            ss.setSpan(new RelativeSizeSpan(1.3f), 13, 13 + m.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            labelB.setText(ss);
                        }
                        TextView labelC = view.findViewById(R.id.no_data_b_label_3);
                        if (labelC != null) {
                            // Same enlargement for the answer amount, starting at rendered
                            // character 22.
                            String m = answerMoney + "元";
                            String f = getResString(R.string.ws_str_49, "<font color='#e60012'>" + m + "</font>");
                            SpannableString ss = new SpannableString(Html.fromHtml(f));
                            ss.setSpan(new RelativeSizeSpan(1.3f), 22, 22 + m.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                            labelC.setText(ss);
                        }
                        TextView shareView = view.findViewById(R.id.no_data_b_share_action);
                        if (shareView != null) {
                            // onShareClick reads these two tags back to open the share page.
                            shareView.setTag(R.id.id_url, url);
                            shareView.setTag(R.id.id_params, actId);
                            shareView.setOnClickListener(v -> onShareClick(v));
                        }
                    }
                }
            }

            TextView textA = (TextView) listView.findNoDataViewById(R.id.no_data_a_action);
            if (textA != null) textA.setVisibility(!showNoDataShareTip ? View.VISIBLE : View.GONE);
            TextView textB = (TextView) listView.findNoDataViewById(R.id.no_data_b_action);
            if (textB != null) textB.setVisibility(showNoDataShareTip ? View.VISIBLE : View.GONE);
            // The plain button serves the no-share case and the share button the share case; only
            // the chosen one gets a tag, listener and text.
            TextView textC = showNoDataShareTip ? textB : textA;
            if (textC != null) {
                if (getResString(R.string.ws_str_1).equals(category.title)) {
                    // The ws_str_1 tab sends "全部" as feedback content.
                    textC.setTag("全部");
                } else if (getResString(R.string.ws_str_2).equals(category.title)) {
                    if (selectedCategories != null && selectedCategories.size() > 0) {
                        StringBuilder sb = new StringBuilder();
                        // Each selected title is joined with a trailing comma, so A and B give
                        // "A,B," before trimming.
                        for (Category cat : selectedCategories) {
                            sb.append(cat.title);
                            sb.append(",");
                        }
                        if (sb.length() <= 0) {
                            textC.setTag(category.title);
                        } else {
                            // Drops the final comma: "A,B," becomes "A,B".
                            textC.setTag(sb.substring(0, sb.length() - 1));
                        }
                    } else {
                        textC.setTag(category.title);
                    }
                } else {
                    textC.setTag(category.title);
                }
                textC.setOnClickListener(feedbackClickListener);
                // The second resource string is coloured inside the label by the font tag.
                String t = getResString(R.string.tip_text_o) + "<font color='#43adc8'>"
                        + getResString(R.string.tip_text_o1) + "</font>";
                textC.setText(Html.fromHtml(t));
                // Visible when isCA or isCB holds, hidden otherwise.
                textC.setVisibility(!isCA ? !isCB ? View.GONE : View.VISIBLE : View.VISIBLE);
            }
        } else {
            listView.hideNoDataView();
        }
    }

    public final void updateQuestionLowTip(Category category) {
        // Acts only for the current tab, so loads of hidden tabs leave the shared view as the
        // visible tab set it; a missing map entry counts as hidden.
        View questionLow = findView(R.id.question_low);
        if (questionLow == null) return;
        if (isCurrentCategory(category)) {
            Boolean isTipVisible = tipShownByCategory.get(category);
            if (isTipVisible != null && isTipVisible) {
                questionLow.setVisibility(View.VISIBLE);
                questionLow.setOnClickListener(questionLowClickListener);
            } else {
                questionLow.setVisibility(View.GONE);
            }
        }
    }

    /*
     *
     * Load data and build ui with data
     *
     */

    public final void fetchDoctorDiseases() {
        // Sends no parameters; on success the selection becomes one Category per disease with its
        // id as a string, and a success with no list empties it. Failure keeps the old selection.
        final Map<String, String> params = new HashMap<>();
        request(AppCBSApi.class, "getDoctorDise", params, new ResponseCallback<DoctorDiseResult>() {
            @Override
            public void onRequest(ApiCall<DoctorDiseResult> apiCall) {
                AppUtils.log("WSQuestionListFragment", apiCall.toString());
            }

            @Override
            public void onResponse(ApiCall<DoctorDiseResult> apiCall, DoctorDiseResult res) {
                AppUtils.log("WSQuestionListFragment", apiCall.toString());
                if (res != null && res.isSuccess()) {
                    List<Category> rs = new ArrayList<>();
                    List<DoctorDiseResult.Dise> dises = res.getDises();
                    if (dises != null) {
                        for (DoctorDiseResult.Dise dise : dises) {
                            rs.add(new Category(3, dise.getName(), String.valueOf(dise.getId())));
                        }
                    }
                    selectedCategories.clear();
                    selectedCategories.addAll(rs);
                    // Only the description text is refreshed; the question lists are not reloaded
                    // here.
                    updateSelectedCategoryDesc(rs);
                }
            }

            @Override
            public void onFailure(ApiCall<DoctorDiseResult> apiCall, Throwable t) {
                AppUtils.log("WSQuestionListFragment", apiCall.toString());
            }

            @Override
            public void onWaiting(ApiCall<DoctorDiseResult> apiCall) {
                AppUtils.log("WSQuestionListFragment", apiCall.toString());
            }

            @Override
            public void onNoNetwork(ApiCall<DoctorDiseResult> apiCall) {
            }
        });
    }

    public final void loadQuestions(final Category category, boolean refresh) {
        // Pages are tracked per tab. A refresh resets the page to 1. A load-more increments the
        // stored page, or starts from 1 when none is stored, so the first load-more on a fresh tab
        // asks for page 2. A request that fails puts the page stored before it back.
        Integer pg = pageByCategory.get(category);
        // storedPage keeps the original value, possibly null, so failure can restore it exactly; a
        // stored 3 makes load-more request page 4 and a failure put 3 back.
        final Integer storedPage = pg;
        if (pg == null) pg = 1;
        if (refresh) {
            pg = 1;
            pageByCategory.put(category, pg);
        } else {
            ++pg;
            pageByCategory.put(category, pg);
        }

        UserInfoResult.UserStatusInfo userStatusInfo =
                SP.getInstance2().getUserStatusInfo();
        // The stored page is already updated above when this check returns without a request.
        if (userStatusInfo == null || category == null) {
            return;
        }
        final boolean rf = refresh;
        final Map<String, String> params = new HashMap<>();
        params.put("doctor_id", userStatusInfo.getDoctorId());
        // A tab titled "全部" sends keyword "0"; every other tab sends its titleCode.
        if (!"全部".equals(category.title)) {
            params.put("keyword_id", category.titleCode);
        } else {
            params.put("keyword_id", "0");
        }
        params.put("page", String.valueOf(pg));
        // TEXT mode reads the text list; every other mode reads the voice list.
        String apiName = answerMethod == AnswerMethod.TEXT ? "getTextQuestionList" : "getQuestionList";
        request(AppCBSApi.class, apiName, params, new ResponseCallback<QuestionListResult>() {
            @Override
            public void onResponse(ApiCall<QuestionListResult> apiCall, QuestionListResult res) {
                AppUtils.log("WSQuestionListFragment", apiCall.toString());
                if (res != null && res.isSuccess()) {
                    List<QuestionListResult.Question> rs = res.getQuestionList();
                    // The cached list is created on first success, cleared on refresh and extended
                    // with this page, so the adapter sees every page loaded so far.
                    List<QuestionListResult.Question> qs = questionsByCategory.get(category);
                    if (qs == null) qs = new ArrayList<>();
                    if (rf) qs.clear();
                    if (rs != null) qs.addAll(rs);
                    questionsByCategory.put(category, qs);
                    // Receives both this page alone, used to detect the end, and the merged list
                    // shown.
                    onQuestionListLoaded(rs, qs, res.getAnswerCount(), res.getAnswerProfit(), res.getFreeCount(),
                            category, rf, res.isShowNoDataShareTip(),
                            res.getNoDataShareDepa(), res.getNoDataShareMoney(),
                            res.getNoDataShareAnswerMoney(),
                            res.getNoDataShareUrl(), res.getNoDataShareActId());
                    // The fields are saved after the load callback, which already got these values
                    // as arguments; they serve later failures and the question-low screen.
                    noDataShareDepa = res.getNoDataShareDepa();
                    noDataShareMoney = res.getNoDataShareMoney();
                    noDataShareAnswerMoney = res.getNoDataShareAnswerMoney();
                    noDataShareUrl = res.getNoDataShareUrl();
                    noDataShareActId = res.getNoDataShareActId();
                    // Tip visibility comes from each successful response but is only applied when
                    // this tab is current.
                    tipShownByCategory.put(category, res.isShowQuestionLowTip());
                    updateQuestionLowTip(category);
                } else {
                    // An unsuccessful response restores the page and stops the spinners but does
                    // not redraw the no-data view.
                    pageByCategory.put(category, storedPage);
                    UIRecyclerView listView = recyclerViews.get(category);
                    if (listView != null) {
                        listView.hideLoadingView();
                        listView.finishRefresh();
                        listView.finishLoadMore();
                    }
                }
            }

            @Override
            public void onFailure(ApiCall<QuestionListResult> apiCall, Throwable t) {
                AppUtils.log("WSQuestionListFragment", apiCall.toString());
                pageByCategory.put(category, storedPage);
                UIRecyclerView listView = recyclerViews.get(category);
                if (listView != null) {
                    listView.finishRefresh();
                    listView.finishLoadMore();
                    // Posted to the list's queue; the share tip is forced off so the plain
                    // feedback button is offered.
                    listView.post(() -> {
                        listView.hideLoadingView();
                        updateNoDataView(listView, category, false, noDataShareDepa, noDataShareMoney,
                                noDataShareAnswerMoney, noDataShareUrl, noDataShareActId);
                    });
                }
            }

            @Override
            public void onRequest(ApiCall<QuestionListResult> apiCall) {
                AppUtils.log("WSQuestionListFragment", apiCall.toString());
                // The loading view shows only for an empty list that has one; any list with items,
                // or without a loading view, hides it.
                UIRecyclerView listView = recyclerViews.get(category);
                if (listView != null) {
                    RecyclerView.Adapter<?> adapter = listView.getAdapter();
                    int count = adapter.getItemCount();
                    if (count > 0 || !listView.hasLoadingView()) {
                        listView.post(() -> listView.hideLoadingView());
                    } else {
                        listView.post(() -> listView.showLoadingView());
                    }
                }
            }

            @Override
            public void onWaiting(ApiCall<QuestionListResult> apiCall) {
                // Waiting is handled exactly like a new request.
                onRequest(apiCall);
            }
            @Override
            public void onNoNetwork(ApiCall<QuestionListResult> call) {
                // No network is handled as a failure with a null throwable, so the page is
                // restored the same way.
                onFailure(call, null);
            }
        });
    }

    public final void onQuestionListLoaded(final List<QuestionListResult.Question> rs,
                    final List<QuestionListResult.Question> questions,
                    final String answerCount, final String answerProfit,final int freeCount,
                    final Category category, final boolean rf,
                    final boolean showNoDataShareTip, final String depa, final String money,
                    final String answerMoney,
                    final String url, final String actId) {
        // Does nothing when the tab's list is not registered yet.
        UIRecyclerView listView = recyclerViews.get(category);
        if (listView != null) {
            RecyclerView.Adapter<?> adapter = listView.getAdapter();
            if (adapter instanceof QuestionListAdapter) {
                // Computes the keyword id the same way loadQuestions does, so the adapter matches
                // the request.
                String keywordId = "全部".equals(category.title) ? "0" : category.titleCode;
                ((QuestionListAdapter)adapter).setData(
                        answerMethod, questions, answerCount, answerProfit,freeCount, keywordId);
            }
            listView.post(() -> {
                listView.finishRefresh();
                listView.finishLoadMore();
                listView.hideLoadingView();
                updateNoDataView(listView, category, showNoDataShareTip, depa, money, answerMoney, url, actId);
                // Marks the end when a load-more page brings no items while the list already has
                // some; page 3 returning 0 items with 40 shown triggers it, an empty first refresh
                // does not.
                if (!rf && (rs == null || rs.size() <= 0) && questions.size() > 0) {
                    listView.setLoadAlled();
                }
            });
        }
    }

    public final void fetchRedPacketInfo() {
        Map<String, String> params = new HashMap<>();
        // VOICE mode sends "voice" and every other mode sends "ask"; only a successful response
        // reaches the tip.
        String type = answerMethod == AnswerMethod.VOICE ? "voice" : "ask";
        params.put("type", type);
        request(AppCBSApi.class, "getQuestionRedPacketInfos", params, new ResponseCallback<RedPacketResult>() {
            @Override
            public void onRequest(ApiCall<RedPacketResult> apiCall) {
            }

            @Override
            public void onResponse(ApiCall<RedPacketResult> apiCall, RedPacketResult res) {
                if (res != null && res.isSuccess()) {
                    // Empty tips are ignored inside showRedPacketTip.
                    showRedPacketTip(res.getRedPacketTip());
                }
            }

            @Override
            public void onFailure(ApiCall<RedPacketResult> apiCall, Throwable t) {
            }

            @Override
            public void onWaiting(ApiCall<RedPacketResult> apiCall) {
            }

            @Override
            public void onNoNetwork(ApiCall<RedPacketResult> apiCall) {
            }
        });
    }

    public final void reloadAllCategories() {
        // Requests page 1 for every tab, visible or not.
        for (Category category : categories) {
            loadQuestions(category, true);
        }
    }

    public final void refreshCategoryList() {
        UICategoryRecyclerView cv = findView(R.id.category);
        // Passes null as the second argument alongside the current tab list.
        if (cv != null) cv.setCategories(categories, null);
    }

    public final void buildCategories() {
        // Clearing first keeps repeated calls from duplicating tabs; the two tabs carry title
        // codes "0" and "1".
        categories.clear();
        categories.add(new Category(3, getResString(R.string.ws_str_1), "0"));
        categories.add(new Category(3, getResString(R.string.ws_str_2), "1"));
        refreshCategoryList();
    }

    public final void updateSelectedCategoryDesc(List<Category> cs) {
        // Both text views must exist or nothing changes.
        TextView tva = findView(R.id.set_category_desc);
        if (tva == null) return;
        TextView tvb = findView(R.id.set_category_desc_a);
        if (tvb == null) return;

        if (cs != null && cs.size() > 0) {
            // One name uses ws_str_10, two names ws_str_9; three or more show the first two names
            // with ws_str_8 and the total in the second view, for example 5 for five selections.
            if (cs.size() == 1) {
                tva.setText(getString(R.string.ws_str_10, cs.get(0).title));
                tvb.setVisibility(View.GONE);
            } else if (cs.size() == 2) {
                tva.setText(getString(R.string.ws_str_9, cs.get(0).title, cs.get(1).title));
                tvb.setVisibility(View.GONE);
            } else {
                tva.setText(getString(R.string.ws_str_8, cs.get(0).title, cs.get(1).title));
                tvb.setText(getString(R.string.ws_str_81, cs.size()));
                tvb.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty or null selection shows ws_str_11 and hides the count.
            tva.setText(R.string.ws_str_11);
            tvb.setVisibility(View.GONE);
        }
    }

    public final void reloadCurrentCategory() {
        UICategoryRecyclerView v = findView(R.id.category);
        if (v != null) {
            // Out-of-range indexes are ignored, so a pager without tabs loads nothing.
            int index = v.getCurrentItem();
            if (index >= 0 && index < categories.size()) {
                Category category = categories.get(index);
                if (category != null) {
                    loadQuestions(category, true);
                }
            }
        }
    }

    public final boolean isCurrentCategory(Category category) {
        // Compares with Category.equals; returns false when the pager is missing or its index is
        // out of range.
        UICategoryRecyclerView v = findView(R.id.category);
        if (v == null) return false;
        int idx = v.getCurrentItem();
        if (idx >= 0 && idx < categories.size()) {
            Category cur = categories.get(idx);
            if (cur != null) {
                return cur.equals(category);
            }
        }
        return false;
    }

    public final void showRedPacketTip(String tip) {
        // Reuses the auth tip views, so the red-packet text and the auth tip share one container;
        // no click handler is passed.
        if (TextUtils.isEmpty(tip)) return;
        View authContainer = findView(R.id.auth_container);
        TextView authTip = findView(R.id.auth_tip);
        TextView authGoto = findView(R.id.auth_goto);
        ImageView authClose = findView(R.id.auth_close);
        SP.getInstance2().updateTopTipWithText(this, authContainer, authTip,
                authGoto, authClose, tip, null);
    }

    public final void setupCategoryPager() {
        // All pager settings and listeners are applied here, before buildCategories gives the
        // pager its tabs.
        UICategoryRecyclerView uicv = findView(R.id.category);
        if (uicv != null) {
            uicv.setFragment(this);
            uicv.setContentAdapterClass(QuestionListAdapter.class);
            uicv.setPagerTopContextView(R.layout.view_ws_question_list_auth);
            uicv.setCategoryItemEqually();
            uicv.setSlidingTabViewTextSizeSp(19);
            uicv.setSlidingTabTextSelectedColor(getResources().getColor(
                    cn.fenvatec.common.R.color.color_yl_blue));
            uicv.setSlidingTabIndicatorColor(getResources().getColor(
                    cn.fenvatec.common.R.color.color_yl_blue));
            uicv.setSlidingTabIndicatorLRPadding(65);

            // Runs after the top context layout is set on the pager.
            updateAuthTop();

            uicv.setRefreshView(cn.fenvatec.common.R.layout.view_recycler_refresh);
            uicv.setLoadMoreView(cn.fenvatec.common.R.layout.view_recycler_loadmore);
            uicv.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // A tab with cached questions keeps them; only an empty cache triggers a
                    // page-1 load.
                    if (position >= 0 && position < categories.size()) {
                        Category cat = categories.get(position);
                        List<QuestionListResult.Question> qss = questionsByCategory.get(cat);
                        if (qss == null || qss.size() <= 0) loadQuestions(cat, true);
                        updateQuestionLowTip(cat);
                        // Only the ws_str_2 tab is tracked, with a code that depends on the mode.
                        if (getResString(R.string.ws_str_2).equals(cat.title)) {
                            if (answerMethod == AnswerMethod.TEXT) {
                                trackEvent("280024");
                            } else {
                                trackEvent("210022");
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });

            uicv.setOnCategoryRecyclerListener(new UICategoryRecyclerView.OnCategoryRecyclerListener() {
                @Override
                public void onRefresh(Category category, UIRecyclerView recyclerView) {
                    // A pull-down on a tab reloads page 1 and also refetches user status through
                    // SP.getInstance2().
                    loadQuestions(category, true);
                    SP.getInstance2().fetchUserStatus(WSQuestionListFragment.this, null);
                }
                @Override
                public void onRecyclerCreated(Category category, UIRecyclerView recyclerView) {
                    // Registers each tab's list so later loads can find it; loads earlier than
                    // this have no list to update.
                    recyclerView.setNoDataView(R.layout.view_wsvoice_list_no_data);
                    recyclerViews.put(category, recyclerView);
                }
                @Override
                public void onReload(Category category, UIRecyclerView recyclerView) {
                    loadQuestions(category, true);
                }
                @Override
                public void onLoadMore(Category category, UIRecyclerView recyclerView) {
                    // Load-more moves that tab to its next page.
                    loadQuestions(category, false);
                }
            });

            // Each tab's top container comes from createCategoryHeader, which returns null for
            // tabs without a header.
            final LayoutInflater inflater = LayoutInflater.from(getActivity());
            uicv.setOnCreateRecyclerTopContainerListener(
                    (category, container) -> createCategoryHeader(inflater, category, container));

            uicv.setOnCategoryClickListener(category -> onCategoryClick(category));
        }
    }
}
