/*
 * Shows the questions found for one disease keyword, loaded from the server page by page, and lets
 * the user open a question to answer it by voice or by text. The keyword and answer method come
 * from the arguments. getRefreshRequest and getLoadMoreRequest build the same call with different
 * page numbers and pick the text or voice endpoint from answerMethod. The success callbacks fill
 * questions and freeCount, getItemTotal and getItemType may add a tip row after the questions, and
 * createItemViewHolder picks TipViewHolder or QuestionViewHolder by that type. Tapping the search
 * bar goes back to WSQuestionSearchInputFragment with the same keyword, and a
 * "RefreshQuestionList" local broadcast reloads from the first page.
 */
package cn.fenvatec.app.workstation;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.CheckTextQuestionResult;
import cn.fenvatec.app.result.QuestionListResult;
import cn.fenvatec.app.result.SearchDiseResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.AnswerMethod;
import cn.fenvatec.common.ResizeActivity;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AgreementUrls;
import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.ResponseCallback;

public class WSQuestionSearchListFragment extends BaseSimpleFragment<BaseFragmentPresenter, QuestionListResult, QuestionListResult> {
    /**
     * Loaded questions in display order; positions below its size are question rows, and a tip
     * row, when there is one, sits at position size.
     */
    public List<QuestionListResult.Question> questions = new ArrayList<>();

    /**
     * Keyword from the arguments; when null, no list request is built, the search bar shows no
     * name and rows get an empty keyword id.
     */
    public SearchDiseResult.Dise dise;
    public AnswerMethod answerMethod = AnswerMethod.VOICE;
    /**
     * Last page requested: a built refresh request resets it to 1, and load-more moves it forward,
     * or back when that page does not arrive.
     */
    public int page = 1;
    /**
     * Set by the last successful refresh and read only by getItemTotal, which hides the tip row
     * when there are no questions and freeCount is above zero.
     */
    public int freeCount;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showToolbar();
        setHasOptionsMenu(true);

        // arguments
        Bundle args = getArguments();
        if (args != null) {
            // Read before the toolbar and search bar are set up, because both depend on
            // answerMethod and dise.
            dise = args.getParcelable("Dise");
            answerMethod = (AnswerMethod) args.getSerializable("AnswerMethod");
            if (answerMethod == null) answerMethod = AnswerMethod.VOICE;
        }

        // toolbar
        if (answerMethod == AnswerMethod.TEXT) {
            setToolbarMenu(R.menu.menu_text_answer_guide_label);
        } else {
            setToolbarMenu(R.menu.menu_voice_answer_guide_label);
        }
        // The search bar views live in this custom toolbar view, so it must be attached before
        // setupSearchBar looks them up.
        View customView = LayoutInflater.from(getActivity()).inflate(R.layout.view_ws_toolbar_search_simple, getToolbarContainer(), false);
        setToolbarCustomView(customView);
        setupSearchBar();

        // fragment
        setContainerColor(getResources().getColor(cn.fenvatec.common.R.color.color_content_background));
        setRefreshEnabled(true);
        setLoadMoreEnabled(false);
        // Shown when there are no rows; onNoDataViewShown fills its tip with the keyword's name.
        setNoDataViewRes(R.layout.view_question_search_no_data);

        // load
        refreshInternal(false);
    }

    @Override
    public int getItemType(int position) {
        SP sp = SP.getInstance2();
        UserInfoResult.UserStatusInfo statusInfo = sp.getUserStatusInfo();
        // Only with user status 6 and TEXT can position reach questions.size(), the extra tip row;
        // with 3 questions, positions 0 to 2 get type 0 and position 3 gets type 1.
        if (statusInfo != null && statusInfo.getUserStatus() == 6) {
            if (answerMethod == AnswerMethod.VOICE) return 0;
            else if (answerMethod == AnswerMethod.TEXT) {
                if (position < questions.size()) return 0;
                else return 1;
            }
        }
        return 0;
    }

    // 用于提示文本视图
    @Override
    public int getItemTotal() {

        SP sp = SP.getInstance2();
        UserInfoResult.UserStatusInfo statusInfo = sp.getUserStatusInfo();
        // With status 6 and TEXT, one tip row follows the questions unless the list is empty and
        // freeCount is positive: 3 questions give 4 rows, 0 questions with freeCount 0 give just
        // the tip row, and 0 questions with freeCount 2 give 0 rows and the no-data view. Every
        // other case counts the questions only.
        if (statusInfo != null && statusInfo.getUserStatus() == 6) {
            if (answerMethod == AnswerMethod.VOICE) return questions.size();
            else if (answerMethod == AnswerMethod.TEXT) {
                if (freeCount > 0 && questions.size() == 0) return questions.size();
                else return questions.size() + 1;
            }
        }
        return questions.size();
    }

    @Override
    public FragmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // getItemType returns 1 only for the tip row; every other type gets a question row.
        if (viewType == 1) {
            View item = layoutInflater.inflate(R.layout.view_ws_question_tip_recycler_item, parent, false);
            return new TipViewHolder(item);
        }
        View item = layoutInflater.inflate(R.layout.view_ws_question_search_recycler_item, parent, false);
        return new QuestionViewHolder(item);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        // Question rows receive the keyword id as a string, or an empty string when no keyword was
        // given.
        if (viewHolder instanceof QuestionViewHolder) {
            ((QuestionViewHolder) viewHolder).bind(answerMethod, questions.get(position), dise == null ? "" : String.valueOf(dise.getId()));
        } else if (viewHolder instanceof TipViewHolder) {
            ((TipViewHolder) viewHolder).bind();
        }
    }

    @Override
    public ApiCall<QuestionListResult> getRefreshRequest() {
        SP sp = SP.getInstance2();
        UserInfoResult.UserStatusInfo statusInfo = sp.getUserStatusInfo();
        // Without user status info or a keyword, the base class decides the request.
        if (statusInfo != null && dise != null) {
            page = 1;
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", statusInfo.getDoctorId());
            params.put("keyword_id", String.valueOf(dise.getId()));
            params.put("page", String.valueOf(page));
            String methodName = "getSearchQuestionList";
            // TEXT uses the text-question endpoint; every other method, VOICE included, uses the
            // voice one.
            if (answerMethod == AnswerMethod.TEXT) {
                methodName = "getSearchTextQuestionList";
            }
            return ApiManager.getInstance().createCall(this, AppCBSApi.class, methodName, params);
        }
        return super.getRefreshRequest();
    }

    @Override
    public void onRefreshSuccess(ApiCall<QuestionListResult> call, QuestionListResult response) {
        if (null != response && response.isSuccess()) {
            // freeCount is updated together with the list, so getItemTotal sees both from the same
            // response; a failed or null response leaves both unchanged.
            freeCount = response.getFreeCount();
            List<QuestionListResult.Question> questionList = response.getQuestionList();
            questions.clear();
            if (questionList != null) {
                questions.addAll(questionList);
            }
        }
    }

    @Override
    public ApiCall<QuestionListResult> getLoadMoreRequest() {
        SP sp = SP.getInstance2();
        UserInfoResult.UserStatusInfo statusInfo = sp.getUserStatusInfo();
        // Same parameters and endpoint choice as the refresh request, differing only in the page
        // number.
        if (statusInfo != null && dise != null) {
            // page is advanced before the request is built; a page that doesn't arrive is stepped
            // back.
            ++page;
            Map<String, String> params = new HashMap<>();
            params.put("doctor_id", statusInfo.getDoctorId());
            params.put("keyword_id", String.valueOf(dise.getId()));
            params.put("page", String.valueOf(page));
            String methodName = "getSearchQuestionList";
            if (answerMethod == AnswerMethod.TEXT) {
                methodName = "getSearchTextQuestionList";
            }
            return ApiManager.getInstance().createCall(this, AppCBSApi.class, methodName, params);
        }
        return super.getLoadMoreRequest();
    }

    @Override
    public void onLoadMoreSuccess(ApiCall<QuestionListResult> call, QuestionListResult response) {
        if (null != response && response.isSuccess()) {
            List<QuestionListResult.Question> questionList = response.getQuestionList();
            if (questionList != null) {
                questions.addAll(questionList);
            }
        } else {
            // If page 2 was requested and the response is unsuccessful, page goes back to 1, so
            // the next load-more asks for page 2 again.
            page--;
        }
    }

    @Override
    public void onLoadMoreFailed(ApiCall<QuestionListResult> call, Throwable t) {
        // A thrown error steps the page back in the same way as an unsuccessful response.
        page--;
    }

    @Override
    public void onLoadMoreNoNetwork(ApiCall<QuestionListResult> call) {
        // Having no network also steps the page back, so the same page is asked for next time.
        page--;
    }

    /**
     * 配置搜索栏
     */
    public final void setupSearchBar() {
        // Shows the current keyword's name in the bar, so dise must already be read from the
        // arguments.
        TextView text = findView(R.id.search_text);
        if (text != null && dise != null) {
            text.setText(dise.getName());
        }
        View action = findView(R.id.search_action);
        if (action != null) {
            action.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the same keyword and method back so the input screen opens filled in,
                    // then closes this screen so the two search screens replace each other.
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("Dise", dise);
                    bundle.putSerializable("AnswerMethod", answerMethod);
                    startFragmentInActivity(WSQuestionSearchInputFragment.class, WSQuestionSearchInputActivity.class, bundle);
                    finish();
                }
            });
        }
    }

    @Override
    public void onReceiveLocalBroadcast(String requestKey, Bundle result) {
        // Any other request key is ignored.
        if ("RefreshQuestionList".equals(requestKey)) {
            refreshInternal(false);
        }
    }

    @Override
    public void onNoDataViewShown(View noDataView) {
        // The tip is filled only while there are no rows and a keyword is known; the keyword's
        // name is put into the tip_text_k string.
        if (getItemTotal() <= 0 && dise != null) {
            String tip = getResString(R.string.tip_text_k, dise.getName());
            setTextById(tip, R.id.no_data_tip);
        }
    }

    @Override
    public void onMenuItemClick(int menuGroupId, int menuItemId) {
        // The two ids are checked separately; the menu resource chosen from answerMethod decides
        // which of them can appear.
        if (menuItemId == R.id.menu_id_voice_guide) {
            SimpleWebFragment.open(this, AgreementUrls.VOICE_ANSWER_GUIDE_URL);
            trackEvent("210006");
        }
        if (menuItemId == R.id.menu_id_text_guide) {
            SimpleWebFragment.open(this, AgreementUrls.TEXT_ANSWER_GUIDE_URL);
            trackEvent("280006");
        }
    }

    /**
     * Row for one question; its icons are loaded once per holder and reused on every bind.
     */
    public static class QuestionViewHolder extends FragmentViewHolder {
        public Drawable micIcon;
        public Drawable textIcon;

        public QuestionViewHolder(View itemView) {
            super(itemView);
            Drawable micIcon = itemView.getResources().getDrawable(R.drawable.ws_mic);
            this.micIcon = micIcon;
            // setCompoundDrawables draws each drawable within its current bounds, so the bounds
            // are set to the intrinsic size here.
            micIcon.setBounds(0, 0, micIcon.getIntrinsicWidth(), micIcon.getIntrinsicHeight());
            Drawable textIcon = itemView.getResources().getDrawable(R.drawable.text_list);
            this.textIcon = textIcon;
            textIcon.setBounds(0, 0, textIcon.getIntrinsicWidth(), textIcon.getIntrinsicHeight());
        }

        @SuppressLint("SetTextI18n")
        public void bind(AnswerMethod answerMethod, QuestionListResult.Question question, String keywordId) {
            if (question != null) {
                // The click handler reads the question, keyword id and method from these tags when
                // clicked, not from bind's arguments.
                itemView.setTag(R.id.id_question, question);
                itemView.setTag(R.id.id_question_keyword_id, keywordId);
                itemView.setTag(R.id.id_answer_method, answerMethod);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final QuestionListResult.Question question = (QuestionListResult.Question) v.getTag(R.id.id_question);
                        final String keywordId = (String) v.getTag(R.id.id_question_keyword_id);
                        AnswerMethod answerMethod = (AnswerMethod) v.getTag(R.id.id_answer_method);
                        // Voice answers open at once; text answers open only after the server
                        // check in checkQuestion succeeds.
                        if (answerMethod == AnswerMethod.VOICE) {
                            openVoiceAnswer(question, keywordId);
                        } else if (answerMethod == AnswerMethod.TEXT) {
                            checkQuestion(question, new Runnable() {
                                @Override
                                public void run() {
                                    openTextAnswer(question, keywordId);
                                }
                            });
                        }
                    }
                });
                TextView text = itemView.findViewById(R.id.item_text);
                if (text != null) {
                    if (answerMethod == AnswerMethod.TEXT) {
                        text.setCompoundDrawables(textIcon, null, null, null);
                    } else {
                        text.setCompoundDrawables(micIcon, null, null, null);
                    }
                    text.setText(question.getTitle());
                }
                TextView desc = itemView.findViewById(R.id.item_desc);
                if (desc != null) {
                    // The description line is hidden on every bind in this list.
                    desc.setVisibility(View.GONE);
                }
                TextView rmb_label = itemView.findViewById(R.id.rmb_label);
                if (rmb_label != null) {
                    // An amount of 20 gives a plus sign, the rmb string, then 20.
                    rmb_label.setText("+" + rmb_label.getResources().getString(cn.fenvatec.common.R.string.rmb) + question.getAmount());
                }
            }
        }

        /**
         * Asks the server through checkTextQuestion whether this question may be answered, and
         * runs doWhat only on a successful response. Nothing is sent when the holder has no
         * fragment or the question is null, and doctor_id is added only when user status info
         * exists.
         */
        public final void checkQuestion(final QuestionListResult.Question question, final Runnable doWhat) {
            final HostFragment fragment = getFragment();
            if (fragment != null && question != null) {
                Map<String, String> params = new HashMap<>();
                params.put("question_id", String.valueOf(question.getId()));

                // doctor id
                SP sp = SP.getInstance2();
                UserInfoResult.UserStatusInfo statusInfo = sp.getUserStatusInfo();
                if (statusInfo != null) {
                    params.put("doctor_id", statusInfo.getDoctorId());
                }

                fragment.request(AppCBSApi.class, "checkTextQuestion", params, new ResponseCallback<CheckTextQuestionResult>() {
                    @Override
                    public void onWaiting(ApiCall<CheckTextQuestionResult> call) {
                        // Each callback looks the fragment up again and skips its UI work when the
                        // holder no longer has one.
                        HostFragment fragment = getFragment();
                        if (fragment != null) {
                            fragment.showSimpleLoadDialog();
                        }
                    }

                    @Override
                    public void onRequest(ApiCall<CheckTextQuestionResult> call) {
                        HostFragment fragment = getFragment();
                        if (fragment != null) {
                            fragment.showSimpleLoadDialog();
                        }
                    }

                    @Override
                    public void onNoNetwork(ApiCall<CheckTextQuestionResult> call) {
                    }

                    @Override
                    public void onResponse(ApiCall<CheckTextQuestionResult> call, CheckTextQuestionResult response) {
                        HostFragment fragment = getFragment();
                        if (fragment != null) {
                            fragment.closeSimpleLoadDialog();
                            // A null response gets the generic network error toast; an
                            // unsuccessful one shows the server's message.
                            if (response != null && response.isSuccess()) {
                                if (doWhat != null) {
                                    doWhat.run();
                                }
                            } else {
                                if (null == response) {
                                    fragment.showToast(fragment.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                                } else {
                                    fragment.showToast(response.getMsg());
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(ApiCall<CheckTextQuestionResult> call, Throwable t) {
                        HostFragment fragment = getFragment();
                        if (fragment != null) {
                            fragment.closeSimpleLoadDialog();
                            fragment.showToast(fragment.getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                        }
                    }
                });
            }
        }

        /**
         * Opens the voice answer screen with the question's id, title and seek count plus the
         * keyword id, then sends a tracking event.
         */
        public final void openVoiceAnswer(QuestionListResult.Question question, String keywordId) {
            HostFragment fragment = getFragment();
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("QuestionId", question.getId());
                bundle.putString("QuestionName", question.getTitle());
                bundle.putString("KeywordId", keywordId);
                bundle.putString("SeekCount", question.getSeekCount());
                fragment.startFragmentInActivity(WSAnswerWithVoiceFragment.class, WSAnswerWithVoiceActivity.class, bundle);
                fragment.trackEvent("210005");
            }
        }

        public final void openTextAnswer(QuestionListResult.Question question, String keywordId) {
            HostFragment fragment = getFragment();
            if (fragment != null) {
                Bundle bundle = new Bundle();
                bundle.putString("QuestionId", question.getId());
                bundle.putString("QuestionName", question.getTitle());
                bundle.putString("KeywordId", keywordId);
                bundle.putString("SeekCount", question.getSeekCount());
                // Uses the same bundle keys as openVoiceAnswer, but the text answer fragment is
                // hosted in ResizeActivity.
                fragment.startFragmentInActivity(WSAnswerWithTextFragment.class, ResizeActivity.class, bundle);
                fragment.trackEvent("280005");
            }
        }
    }


    // 提示视图
    public static class TipViewHolder extends FragmentViewHolder {
        public TipViewHolder(View itemView) {
            super(itemView);
        }

        public void bind() {

        }
    }
}
