/*
 * Runs a paged disease search that follows the text field. Each edit stores the trimmed text as
 * keyword and starts a refresh; the refresh request resets page to 1, and a successful result
 * replaces the diseases list. Load-more requests ask for the page after the last one loaded and
 * append their results, advancing page only on success. The adapter hooks read the same list, so
 * getItemTotal and bindItem stay in step with it.
 */
package cn.fenvatec.app.consultation;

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
import cn.fenvatec.app.result.SearchDiseaseResult;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.BaseFragmentPresenter;
import unnamed.DiseaseItemBinding;
import unnamed.DiseaseViewHolder;
import unnamed.SoftInputUtils;

/**
 * Searches diseases by keyword with paged requests. Picking one broadcasts
 * "com.fenvatec.disease.select" with its name and id, then closes.
 */
public class DiseaseSearchInputFragment extends BaseSimpleFragment<BaseFragmentPresenter, SearchDiseaseResult, SearchDiseaseResult> implements DiseaseViewHolder.OnDiseaseClickListener {
    /**
     * Backing list for the rows: a refresh replaces it and a load-more appends to it.
     */
    public List<SearchDiseaseResult.Disease> diseases = new ArrayList<>();
    public String keyword = "";
    /**
     * Number of the last page loaded successfully.
     */
    public int page;

    public AutoCompleteTextView searchInput;

    /**
     * Every text change searches immediately, and the keyboard's search action starts another
     * refresh with the current keyword.
     */
    public final void setupSearchInput() {
        searchInput = (AutoCompleteTextView) findView(R.id.search_input);
        searchInput.setHint(getResources().getString(R.string.diagnosis_input_hint));
        if (searchInput != null) {
            searchInput.requestFocus();
            searchInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimmed, so leading and trailing spaces do not change the query. An emptied
                    // field still sends a refresh with an empty name.
                    keyword = s.toString().trim();
                    refreshInternal(false);
                }
            });

            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        refreshInternal(false);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    public final void closeSearchInput() {
        // The soft keyboard is hidden before the screen closes.
        SoftInputUtils.hide(searchInput);
        finish();
    }

    @Override
    public FragmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new DiseaseViewHolder(DiseaseItemBinding.inflate(layoutInflater), this);
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        // position indexes diseases directly, which holds because getItemTotal reports the size of
        // that same list.
        if (viewHolder instanceof DiseaseViewHolder) {
            ((DiseaseViewHolder) viewHolder).bind(diseases.get(position));
        } else {
            super.bindItem(viewHolder, position);
        }
    }

    @Override
    public void onRefreshSuccess(ApiCall<SearchDiseaseResult> call, SearchDiseaseResult result) {
        // A null or failed result keeps the current list; a success with null data empties it.
        if (result != null && result.isSuccess()) {
            List<SearchDiseaseResult.Disease> dataList = result.getDiseases();
            diseases.clear();
            if (dataList != null) {
                diseases.addAll(dataList);
            }
        }
    }

    @Override
    public void onLoadMoreSuccess(ApiCall<SearchDiseaseResult> call, SearchDiseaseResult result) {
        if (result != null && result.isSuccess()) {
            // Advanced only here, after results arrive.
            page++;
            List<SearchDiseaseResult.Disease> dataList = result.getDiseases();
            if (dataList != null) {
                diseases.addAll(dataList);
            }
        }
    }

    @Override
    public int getItemTotal() {
        return diseases.size();
    }

    @Override
    public ApiCall<SearchDiseaseResult> getRefreshRequest() {
        // Resets to the first page before the request is built, so each new keyword starts from
        // page 1.
        page = 1;
        Map<String, String> params = new HashMap<>();
        params.put("name", keyword);
        params.put("page", String.valueOf(page));
        return ApiManager.getInstance().createCall(this, AppCBSApi.class, "searchDisease", params);
    }

    @Override
    public ApiCall<SearchDiseaseResult> getLoadMoreRequest() {
        // The page advances when results arrive, so the first load-more after a refresh asks for
        // page 2, and a failed one is asked for again.
        Map<String, String> params = new HashMap<>();
        params.put("name", keyword);
        params.put("page", String.valueOf(page + 1));
        return ApiManager.getInstance().createCall(this, AppCBSApi.class, "searchDisease", params);
    }

    @Override
    public void onReceiveLocalBroadcast(String action, Bundle bundle) {
        // Closes the search when this local broadcast arrives.
        if ("PresMedicinesAdd".equals(action)) {
            finish();
        }
    }

    /**
     * Read from the arguments, with "" for missing keys. They stay null when there are no
     * arguments.
     */
    public String orderId;
    public String orderNo;
    public String presId;
    public String refusedPresId;

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);

        setToolbarType(BaseActivity.ToolbarType.HIDE);

        Bundle bundle = getArguments();
        if (bundle != null) {
            orderId = bundle.getString("OrderId", "");
            orderNo = bundle.getString("OrderNo", "");
            presId = bundle.getString("PresId", "");
            refusedPresId = bundle.getString("RefusedPresId", "");
        }

        setTopView(R.layout.view_pm_toolbar_search);
        TextView cancel = findView(io.rong.imkit.R.id.cancel_action);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeSearchInput();
                }
            });
        }
        setupSearchInput();

        setContainerColor(getResources().getColor(cn.fenvatec.common.R.color.color_content_background));

        // Both refresh and load-more are enabled, so both request builders above are used for
        // paging.
        setRefreshEnabled(true);
        setLoadMoreEnabled(true);
    }

    @Override
    public void onDiseaseClick(SearchDiseaseResult.Disease result) {
        if (result != null) {
            Bundle data = new Bundle();
            data.putString("diseaseName", result.getName());
            data.putString("diseaseId", result.getId());

            sendLocalBroadcast("com.fenvatec.disease.select", data);
        }

        closeSearchInput();
    }
}
