/*
 * Lets the user search medicines by keyword, page through the results, and open a usage screen for
 * one of them. Text changes store a trimmed keyword and start a refresh, which calls
 * searchMedicines for page 1. Load-more requests the page after the last one loaded and appends to
 * the shared medicines list that backs the rows. Row holders carry each item as a view tag and
 * send taps back to this fragment. Adding a medicine fetches its detail and starts
 * PresMedicinesUsageFragment with the order ids taken from this fragment's arguments.
 */
package cn.fenvatec.app.consultation;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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
import cn.fenvatec.app.result.SearchMedicinesDetailResult;
import cn.fenvatec.app.result.SearchMedicinesResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.ui.BaseSimpleFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.MedicinesActionListener;
import unnamed.ApiManager;
import unnamed.ResponseCallback;
import unnamed.BaseFragmentPresenter;

public class PresMedicinesSearchInputFragment extends BaseSimpleFragment<BaseFragmentPresenter,
        SearchMedicinesResult, SearchMedicinesResult> implements MedicinesActionListener {
    /**
     * Read from the arguments in onContentViewCreated, with "" for missing keys. They remain null
     * when no arguments bundle was given, and are forwarded as they are.
     */
    public String orderId; public String orderNo; public String presId; public String refusedPresId;
    /**
     * The row count and bindings come from medicines. An empty starting keyword means a search
     * before typing sends an empty name. page is the last page loaded.
     */
    public List<SearchMedicinesResult.Medicines> medicines = new ArrayList<>(); public String keyword = ""; public int page;
    public final void initSearchInput() {
        AutoCompleteTextView searchInput = findView(R.id.search_input);
        // Without a search_input view nothing is wired, so searches can't start from the keyboard.
        if (null != searchInput) {
            searchInput.requestFocus(); searchInput.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                @Override public void onTextChanged(CharSequence s, int start, int before, int count) { }
                // Each change to the text triggers a new refresh, so typing "tab" sends three
                // requests, one per character. The text is trimmed first, so surrounding spaces
                // are never sent.
                @Override public void afterTextChanged(Editable s) { keyword = s.toString().trim(); refreshInternal(false); trackEvent("cf_006"); }
            });
            searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                    // The search key repeats the refresh with the stored keyword and consumes the
                    // action by returning true. Other actions return false and keep their default
                    // behaviour.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) { refreshInternal(false); return true; } return false;
                }
            });
        }
    }
    /**
     * After a refresh page is 1. A successful load-more asks for 2 and then sets page to 2, so the
     * next one asks for 3. An unsuccessful result leaves page alone, so the same page is retried.
     */
    @Override public void onLoadMoreSuccess(ApiCall<SearchMedicinesResult> apiCall, SearchMedicinesResult result) {
        if (null != result && result.isSuccess()) {
            page++;
            List<SearchMedicinesResult.Medicines> mMedicines = result.getMedicines();
            if (null != mMedicines) { medicines.addAll(mMedicines); }
        }
    }
    /**
     * A failed or unsuccessful refresh leaves the previous rows in place, and a successful one
     * with no list clears them.
     */
    @Override public void onRefreshSuccess(ApiCall<SearchMedicinesResult> apiCall, SearchMedicinesResult result) {
        if (null != result && result.isSuccess()) {
            List<SearchMedicinesResult.Medicines> mMedicines = result.getMedicines();
            medicines.clear();
            if (null != mMedicines) { medicines.addAll(mMedicines); }
        }
    }
    /**
     * An empty or null id sends nothing. The loading dialog appears on onRequest and onWaiting and
     * is closed in every other callback.
     */
    public final void openMedicinesDetail(String id, String genericName) {
        if (!TextUtils.isEmpty(id)) {
            Map<String, String> params = new HashMap<>(); params.put("id", id);
            request(AppCBSApi.class, "getPresMedicinesDetail", params, new ResponseCallback<SearchMedicinesDetailResult>() {
                @Override public void onRequest(ApiCall<SearchMedicinesDetailResult> call) { showSimpleLoadDialog(); }
                @Override public void onWaiting(ApiCall<SearchMedicinesDetailResult> call) { showSimpleLoadDialog(); }
                @Override public void onResponse(ApiCall<SearchMedicinesDetailResult> call, SearchMedicinesDetailResult result) {
                    closeSimpleLoadDialog();
                    if (null != result) {
                        // An unsuccessful result shows its own message, and a null result shows
                        // the generic network error tip.
                        if (result.isSuccess()) { SearchMedicinesDetailResult.MedicinesDetail medicinesDetail = result.getMedicinesDetail();
                            // updateUseRate runs before the detail goes into the bundle, so the
                            // usage screen gets it in that state. A null detail leads to no screen
                            // and no message.
                            if (null != medicinesDetail) { medicinesDetail.updateUseRate();
                                // Forwards the ids this fragment read from its own arguments in
                                // onContentViewCreated, under the same keys.
                                Bundle b = new Bundle(); b.putString("OrderId", orderId); b.putString("OrderNo", orderNo); b.putString("PresId", presId);
                                b.putString("RefusedPresId", refusedPresId); b.putString("MedicinesGenericName", genericName);b.putParcelable("MedicinesDetail", medicinesDetail);
                                PresMedicinesUsageFragment fragment = new PresMedicinesUsageFragment();
                                // Only the class and the bundle are handed to startFragment, and
                                // the instance serves just to hold the arguments.
                                fragment.setArguments(b); startFragment(fragment.getClass(), fragment.getArguments());
                            }
                        } else { PresMedicinesSearchInputFragment.this.showToast(result.getMsg()); }
                    } else { closeSimpleLoadDialog(); showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip)); }
                }
                @Override public void onFailure(ApiCall<SearchMedicinesDetailResult> call, Throwable t) { closeSimpleLoadDialog(); showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip)); }
                // A missing network connection has its own message resource.
                @Override public void onNoNetwork(ApiCall<SearchMedicinesDetailResult> call) { closeSimpleLoadDialog(); showToast(getResString(R.string.dialog_text_m2)); }
            });
        }
    }
    @Override public int getItemTotal() { return medicines.size(); }
    /**
     * The adapter position is used directly as the index into medicines. Holders of any other type
     * go to the base class.
     */
    @Override public void bindItem(RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof MedicinesViewHolder) { MedicinesViewHolder holder = (MedicinesViewHolder) viewHolder; holder.bind(medicines.get(position)); }
        else { super.bindItem(viewHolder, position); }
    }
    @Override public ApiCall<SearchMedicinesResult> getLoadMoreRequest() {
        // The page is advanced only when a load-more succeeds. After a refresh
        // the first load-more asks for page 2.
        Map<String, String> params = new HashMap<>(); params.put("name", keyword);
        params.put("page", String.valueOf(page + 1));
        return ApiManager.getInstance().createCall(PresMedicinesSearchInputFragment.this, AppCBSApi.class, "searchMedicines", params);
    }
    /**
     * Resetting page here means each refresh, including each keystroke, starts paging from 1.
     */
    @Override public ApiCall<SearchMedicinesResult> getRefreshRequest() { page = 1;
        Map<String, String> params = new HashMap<>(); params.put("name", keyword); params.put("page", String.valueOf(page));
        return ApiManager.getInstance().createCall(PresMedicinesSearchInputFragment.this, AppCBSApi.class, "searchMedicines", params);
    }
    /**
     * Finishes this screen on the "PresMedicinesAdd" key and ignores every other key.
     */
    @Override public void onReceiveLocalBroadcast(String requestKey, Bundle result) {
        if ("PresMedicinesAdd".equals(requestKey)) { finish(); }
    }
    @Override public BaseSimpleFragment.FragmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated without attaching, for the RecyclerView to add. This fragment
        // becomes the holder's listener.
        View view = layoutInflater.inflate(R.layout.view_search_medicines_list_item, parent, false);
        return new MedicinesViewHolder(view, this);
    }
    @Override public void onContentViewCreated(View view, Bundle savedInstanceState) { super.onContentViewCreated(view, savedInstanceState);
        setToolbarType(BaseActivity.ToolbarType.HIDE); Bundle arguments = getArguments();
        // These values are read during view creation, before any row can be tapped to open a
        // detail.
        if (null != arguments) { orderId = arguments.getString("OrderId", ""); orderNo = arguments.getString("OrderNo", "");
            presId = arguments.getString("PresId", ""); refusedPresId = arguments.getString("RefusedPresId", "");
        }
        setTopView(R.layout.view_pm_toolbar_search);
        TextView cancel = findView(io.rong.imkit.R.id.cancel_action);
        // The cancel action in the top bar closes this fragment.
        if (null != cancel) { cancel.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) { PresMedicinesSearchInputFragment.this.finish(); } }); }
        // Search listeners are attached after the top bar is set, and refresh and load-more are
        // enabled last.
        initSearchInput(); setContainerColor(getResources().getColor(cn.fenvatec.common.R.color.color_content_background)); setRefreshEnabled(true); setLoadMoreEnabled(true);
    }
    @Override public void onAddMedicine(SearchMedicinesResult.Medicines medicines) {
        // The tracking event is sent right after the request starts, not after it returns. A null
        // item does neither.
        if (null != medicines) { openMedicinesDetail(medicines.getId(), medicines.getGenericName()); trackEvent("cf_007"); }
    }
    @Override public void onOpenDetailUrl(SearchMedicinesResult.Medicines medicines) {
        // The web page opens only when the item has a non-empty detail URL.
        if (null != medicines) { String detailUrl = medicines.getDetailUrl(); if (!TextUtils.isEmpty(detailUrl)) { SimpleWebFragment.open(this, detailUrl); } }
    }
    /**
     * Click listeners are set once in the constructor, and bind refreshes the tags each time the
     * holder is reused for another item.
     */
    public static class MedicinesViewHolder extends BaseSimpleFragment.FragmentViewHolder implements View.OnClickListener {
        public MedicinesActionListener listener;
        public SimpleDraweeView imageView; public TextView nameView; public TextView specView; public TextView companyView;
        public MedicinesViewHolder(View itemView, MedicinesActionListener listener) { super(itemView); this.listener = listener;
            imageView = itemView.findViewById(io.rong.imlib.R.id.image); nameView = itemView.findViewById(io.rong.callkit.R.id.name); specView = itemView.findViewById(R.id.desc); companyView = itemView.findViewById(R.id.company);
            View itemAction = itemView.findViewById(cn.fenvatec.common.R.id.item_action); if (null != itemAction) { itemAction.setOnClickListener(this); }
            View addAction = itemView.findViewById(R.id.add_action); if (null != addAction) { addAction.setOnClickListener(this); }
        }
        public void bind(SearchMedicinesResult.Medicines medicines) {
            if (null != medicines) {
                // Recycled holders need fresh tags on each bind, since onClick learns the tapped
                // item from the tag.
                View itemAction = itemView.findViewById(cn.fenvatec.common.R.id.item_action); if (null != itemAction) { itemAction.setTag(medicines); }
                View addAction = itemView.findViewById(R.id.add_action); if (null != addAction) { addAction.setTag(medicines); }
                if (null != imageView) {
                    // With no image path the image is cleared, so a reused row drops the picture
                    // from its last item.
                    if (!TextUtils.isEmpty(medicines.getSmallImg())) { ApiManager.getInstance().loadImage(imageView, medicines.getSmallImg()); }
                    else { imageView.setImageURI((String) null); }
                }
                // This row shows the medicine's name field.
                if (null != nameView) { nameView.setText(medicines.getName()); }
                if (null != specView) { specView.setText(medicines.getPackageSpec()); }
                if (null != companyView) { companyView.setText(medicines.getCompanyName()); }
            }
        }
        @Override public void onClick(View v) {
            // Taps on views without a Medicines tag are ignored, and the tapped view's id chooses
            // between opening the detail URL and adding the medicine.
            if (null != listener) { Object tag = v.getTag(); if (tag instanceof SearchMedicinesResult.Medicines) { SearchMedicinesResult.Medicines medicines = (SearchMedicinesResult.Medicines) tag;
                    if (v.getId() == cn.fenvatec.common.R.id.item_action) { listener.onOpenDetailUrl(medicines); }
                    else if (v.getId() == R.id.add_action) { listener.onAddMedicine(medicines); }
                }
            }
        }
    }
}
