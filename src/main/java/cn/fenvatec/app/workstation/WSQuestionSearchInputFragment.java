/*
 * Lets the user type a search term and shows matching disease keywords from the server in a
 * refreshable list; tapping a result opens WSQuestionSearchListFragment with that keyword and the
 * answer method, then closes this screen. Each text change stores the trimmed text in keyword and
 * triggers a refresh. getRefreshRequest sends keyword as the "dise" parameter, onRefreshSuccess
 * replaces diseList, and getItemTotal and bindItem draw the rows from diseList. The answer method
 * comes from the arguments, defaults to VOICE, and is stored in each row's tags so the row click
 * can pass it on.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.base.SP;
import cn.fenvatec.app.result.SearchDiseResult;
import cn.fenvatec.app.result.UserInfoResult;
import cn.fenvatec.common.AnswerMethod;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

public class WSQuestionSearchInputFragment extends BaseSimpleFragment<BaseFragmentPresenter, SearchDiseResult, SearchDiseResult> {
    /**
     * Rows of the list, replaced as a whole on each successful refresh and read by getItemTotal
     * and bindItem, so its size is the item count.
     */
    public List<SearchDiseResult.Dise> diseList = new ArrayList<>();

    /**
     * Trimmed text of the search box, written by the text watcher and read when the refresh
     * request is built; it is empty until the box changes.
     */
    public String keyword = "";
    /**
     * Decides which tracking event the cancel and row clicks send, and is handed to the next
     * screen; VOICE until the arguments say otherwise.
     */
    public AnswerMethod answerMethod = AnswerMethod.VOICE;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // toolbar
        setToolbarType(BaseActivity.ToolbarType.HIDE);
        // The search toolbar layout supplies both the cancel action and the search_input box, so
        // it must be set before those views are looked up.
        setTopView(R.layout.view_ws_toolbar_search);
        TextView cancelAction = findView(io.rong.imkit.R.id.cancel_action);
        if (cancelAction != null) cancelAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Only VOICE and TEXT send an event; any other method just closes the screen.
                if (answerMethod == AnswerMethod.VOICE) trackEvent("210003");
                else if (answerMethod == AnswerMethod.TEXT) trackEvent("280003");
            }
        });
        // Runs before the arguments are read, so the watcher is already attached when a preset
        // keyword is put into the box below.
        setupSearchInput();

        // fragment
        setContainerColor(getResources().getColor(cn.fenvatec.common.R.color.color_content_background));
        setRefreshEnabled(true);
        setLoadMoreEnabled(false);

        // arguments
        Bundle args = getArguments();
        if (args != null) {
            SearchDiseResult.Dise dise = args.getParcelable("Dise");
            // Null when the argument is absent, hence the VOICE fallback on the next line.
            answerMethod = (AnswerMethod) args.getSerializable("AnswerMethod");
            if (answerMethod == null) answerMethod = AnswerMethod.VOICE;
            AutoCompleteTextView input = findView(R.id.search_input);
            // Putting the incoming keyword's name into the box fires the text watcher, which sets
            // keyword and refreshes, so the list opens already filtered to that name; the cursor
            // is then moved to the end of the text.
            if (dise != null && input != null) {
                input.setText(dise.getName());
                input.setSelection(input.getText().toString().length());
            }
        }
    }

    /**
     * 配置查询输入框
     */
    public final void setupSearchInput() {
        AutoCompleteTextView input = findView(R.id.search_input);
        if (input != null) {
            input.requestFocus();
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Every edit, including a setText from code, updates keyword and starts a new
                    // refresh, so the results follow the box as the user types.
                    keyword = s.toString().trim();
                    refreshInternal(false);
                }
            });
            input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // The keyboard's search key reruns the query with the keyword the watcher
                    // already stored; returning false leaves other editor actions to the default
                    // handling.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        refreshInternal(false);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public BaseSimpleFragment.FragmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View item = layoutInflater.inflate(R.layout.view_search_input_list_item, parent, false);
        return new SearchDiseViewHolder(item);
    }

    @Override
    public int getItemTotal() {
        return diseList.size();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof SearchDiseViewHolder) {
            ((SearchDiseViewHolder) viewHolder).bind(answerMethod, diseList.get(position));
        } else {
            super.bindItem(viewHolder, position);
        }
    }

    @Override
    public ApiCall<SearchDiseResult> getRefreshRequest() {
        SP sp = SP.getInstance2();
        UserInfoResult.UserStatusInfo statusInfo = sp.getUserStatusInfo();
        // Without user status info no search call is built, and the base class decides the
        // request.
        if (statusInfo != null) {
            Map<String, String> params = new HashMap<>();
            // The trimmed keyword is sent even when nothing has been typed.
            params.put("dise", keyword);
            return ApiManager.getInstance().createCall(this, AppCBSApi.class, "searchDise", params);
        }
        return super.getRefreshRequest();
    }

    @Override
    public void onRefreshSuccess(ApiCall<SearchDiseResult> call, SearchDiseResult response) {
        // A failed or null response leaves the previous results in place; a successful one without
        // a dise list empties the list.
        if (null != response && response.isSuccess()) {
            List<SearchDiseResult.Dise> dises = response.getDises();
            // 首次加载先清空，保存至list中
            diseList.clear();
            if (dises != null) {
                diseList.addAll(dises);
            }
        }
    }

    /**
     * Row holder whose click listener is set once in the constructor and reads the disease and
     * answer method from the text view's tags, so a recycled holder acts on the item last bound to
     * it.
     */
    public static class SearchDiseViewHolder extends FragmentViewHolder {
        public SearchDiseViewHolder(View itemView) {
            super(itemView);
            View text = itemView.findViewById(androidx.core.R.id.text);
            text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HostFragment fragment = getFragment();
                    if (fragment != null) {
                        SearchDiseResult.Dise dise = (SearchDiseResult.Dise) v.getTag(R.id.id_dise);
                        AnswerMethod answerMethod = (AnswerMethod) v.getTag(R.id.id_answer_method);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("Dise", dise);
                        bundle.putSerializable("AnswerMethod", answerMethod);
                        fragment.startFragmentInActivity(WSQuestionSearchListFragment.class, WSQuestionSearchListActivity.class, bundle);
                        // The input screen closes after starting the result screen, so the two
                        // search screens replace each other instead of stacking.
                        fragment.finish();
                        if (answerMethod == AnswerMethod.VOICE) fragment.trackEvent("210004");
                        else if (answerMethod == AnswerMethod.TEXT) fragment.trackEvent("280004");
                    }
                }
            });
        }

        public void bind(AnswerMethod answerMethod, SearchDiseResult.Dise dise) {
            TextView text = itemView.findViewById(androidx.core.R.id.text);
            // If dise or the text view is null, the row keeps the tags and text it had before.
            if (dise != null && text != null) {
                text.setTag(R.id.id_dise, dise);
                text.setTag(R.id.id_answer_method, answerMethod);
                text.setText(dise.getName());
            }
        }
    }
}
