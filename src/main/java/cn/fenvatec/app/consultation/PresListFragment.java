/*
 * Shows a paged list of prescriptions fetched by the "sendPrescriptionList" call and lets each row
 * open its detail page. A refresh resets pageNumber to 1 and, on success, replaces every row. A
 * load more asks for pageNumber + 1 and, on success, appends the rows and raises pageNumber. The
 * prescriptions list is shared by these callbacks and the adapter hooks getItemTotal and bindItem.
 * A "PresCommitCompleted" local broadcast starts a refresh, and each row's action view keeps its
 * detail URL in the view tag, which the click listener opens in a web fragment.
 */
package cn.fenvatec.app.consultation;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.PresListResult;
import cn.fenvatec.common.SimpleWebFragment;

import com.dalritec.core.ui.BaseSimpleFragment;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.ApiManager;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

public class PresListFragment extends BaseSimpleFragment<BaseFragmentPresenter, PresListResult, PresListResult> {

    /**
     * The page number of the last page received. It is 1-based and reset to 1 by every refresh.
     */
    public int pageNumber;
    /**
     * Created once in the constructor; a refresh clears it and a load more appends to it, so the
     * adapter always reads the current rows here.
     */
    public List<PresListResult.Prescription> prescriptions;

    public PresListFragment() {
        prescriptions = new ArrayList<>();
    }

    @Override
    public int getItemTotal() {
        return prescriptions.size();
    }

    @Override
    public void bindItem(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left as they are.
        if (holder instanceof PrescriptionViewHolder) {
            ((PrescriptionViewHolder)holder).bind(prescriptions.get(position));
        }
    }

    @Override
    public ApiCall<PresListResult> getLoadMoreRequest() {
        // The request asks for the page after the last one received; the page number is raised
        // only when that page arrives. After a refresh of page 1, the first load more asks for
        // page 2, the next for page 3.
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNumber + 1));
        return ApiManager.getInstance().createCall(this, AppCBSApi.class, "sendPrescriptionList", params);
    }

    @Override
    public ApiCall<PresListResult> getRefreshRequest() {
        // Reset when the request is built, not when the response arrives. After three pages
        // pageNumber is 3; a refresh sets it to 1 at once, so the next load more asks for page 2
        // even if the refresh failed.
        pageNumber = 1;
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(pageNumber));
        return ApiManager.getInstance().createCall(this, AppCBSApi.class, "sendPrescriptionList", params);
    }

    @Override
    public void onReceiveLocalBroadcast(String action, Bundle args) {
        if ("PresCommitCompleted".equals(action)) {
            // Reloads from page 1, so a newly committed prescription shows up at once.
            startRefresh();
        }
    }

    @Override
    public FragmentViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.view_pres_list_item, parent, false);
        return new PrescriptionViewHolder(this, view);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.prescription_title1);
        setToolbarBackEnabled(true);
        setRefreshEnabled(true);
        setLoadMoreEnabled(true);
        // Starts the first page load as soon as the view exists, with refresh and load more
        // already switched on.
        refreshInternal(false);
    }

    @Override
    public void onLoadMoreSuccess(ApiCall<PresListResult> apiCall, PresListResult response) {
        // A null or failed response changes nothing, so the next load more asks for the same page
        // again.
        if (response != null && response.isSuccess()) {
            // Raised even when the page comes back empty. After page 2, an empty page 3 moves
            // pageNumber to 3, and the next request asks for page 4.
            pageNumber++;
            // This local variable shadows the field, so "this." is needed to append to the field.
            List<PresListResult.Prescription> prescriptions = response.getPrescriptions();
            if (prescriptions != null && prescriptions.size() > 0) {
                this.prescriptions.addAll(prescriptions);
            }
            notifyDataChanged();
        }
    }

    @Override
    public void onRefreshSuccess(ApiCall<PresListResult> apiCall, PresListResult response) {
        if (response != null && response.isSuccess()) {
            // Cleared only after a successful response, so a failed refresh keeps the old rows on
            // screen.
            prescriptions.clear();
            List<PresListResult.Prescription> prescriptions = response.getPrescriptions();
            if (prescriptions != null && prescriptions.size() > 0) {
                this.prescriptions.addAll(prescriptions);
            }
            notifyDataChanged();
        }
    }

    public static class PrescriptionViewHolder extends FragmentViewHolder {

        /**
         * Held softly so a row's click listener does not keep the fragment alive; a cleared
         * reference makes clicks do nothing.
         */
        public SoftReference<HostFragment> pageRef;

        public TextView nameView;
        public TextView ageView;
        public TextView stateView;
        public TextView diagnosisView;
        public TextView medicinesView;
        public TextView dateView;
        public View actionView;

        public PrescriptionViewHolder(HostFragment page, View itemView) {
            super(itemView);
            pageRef = new SoftReference<>(page);
            // The name and action ids come from other libraries' R classes, while the other ids
            // come from the app's own R.
            nameView = itemView.findViewById(io.rong.callkit.R.id.name);
            ageView = itemView.findViewById(R.id.age);
            stateView = itemView.findViewById(R.id.state);
            diagnosisView = itemView.findViewById(R.id.diagnosis);
            medicinesView = itemView.findViewById(R.id.medicines);
            dateView = itemView.findViewById(R.id.date);
            actionView = itemView.findViewById(io.rong.imkit.R.id.action);
            if (actionView != null) {
                actionView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // bind stores the detail URL in this tag. A null or non-String tag makes
                        // the click do nothing.
                        Object tag = view.getTag();
                        if (tag instanceof String) {
                            String url = (String) tag;
                            HostFragment page = pageRef == null ? null : pageRef.get();
                            if (page != null) {
                                SimpleWebFragment.open(page, url);
                            }
                        }
                    }
                });
            }
        }

        public void bind(PresListResult.Prescription prescription) {
            // With a null prescription every view keeps what it showed before, which for a
            // recycled row is the earlier item's data.
            if (prescription != null) {
                if (nameView != null) {
                    nameView.setText(prescription.getName());
                }
                if (ageView != null) {
                    // Gender and age are joined by two spaces, so an age of 30 shows as the
                    // gender, two spaces, then "30".
                    ageView.setText(String.format(Locale.CHINESE, "%s  %s", prescription.getGender(), prescription.getAge()));
                }
                if (stateView != null) {
                    stateView.setText(prescription.getStatus());
                }
                if (dateView != null) {
                    dateView.setText(prescription.getGenerateTime());
                }
                if (diagnosisView != null) {
                    // A grey label goes before the diagnosis, and the whole string, diagnosis text
                    // included, is parsed as HTML.
                    diagnosisView.setText(Html.fromHtml("<font color='#666666'>诊断：</font>" + prescription.getZhenduan()));
                }
                if (medicinesView != null) {
                    PresListResult.Medicines medicines = prescription.getYaopin();
                    if (medicines == null) {
                        // Visibility is set in both branches because recycled rows may come back
                        // hidden or shown from an earlier item.
                        medicinesView.setVisibility(View.GONE);
                    } else {
                        medicinesView.setVisibility(View.VISIBLE);
                        medicinesView.setText(Html.fromHtml("<font color='#666666'>药品：</font>" +
                                String.format(Locale.CHINESE, "%s  %s", medicines.getName(), medicines.getMedicinePackageSpec())));
                    }
                }
                if (actionView != null) {
                    // Renewed on every bind so a recycled row opens its own item's URL, not one
                    // left from an earlier item.
                    actionView.setTag(prescription.getDetailUrl());
                }
            }
        }

    }
}
