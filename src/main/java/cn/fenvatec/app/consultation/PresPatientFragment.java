/*
 * Collects a diagnosis and a list of medicines for one prescription and sends them to the backend.
 * The page opens the search pages with searchArgs and receives their results as local broadcasts
 * in onReceiveLocalBroadcast. A disease choice overwrites diseaseId and diseaseName, and each
 * added medicine is appended to medicines and drawn as a row by addMedicinesRow; a row's remove
 * button drops its item from both the list and the screen. commit checks the diagnosis and the
 * list, then posts them as form fields. Only on a successful result does it broadcast the
 * prescription bundle and close.
 */
package cn.fenvatec.app.consultation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.api.AppCBSApi;
import cn.fenvatec.app.result.PresMedicinesResult;
import cn.fenvatec.common.result.YLResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import unnamed.ApiCall;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;
import unnamed.ResponseCallback;

/**
 * 开处方: the prescription for a consultation's patient. The diagnosis is picked in
 * DiseaseSearchInputFragment ("com.fenvatec.disease.select") and each medicine in the medicine
 * search and its usage page ("PresMedicinesAdd"). Arguments: Name, Gender, Age, OrderId, OrderNo,
 * PatientId and UseToast from the consultation, or OrderId, OrderNo, RefusedPresId and
 * RefusedPresType to change a refused prescription. Committing sends the prescription to the
 * backend (commitPrescription), then "PresCommitCompleted" with it; the prescription list and the
 * web pages of the flow follow it.
 */
public class PresPatientFragment extends HostFragment<BaseFragmentPresenter> {
    /**
     * Filled from the arguments. An absent key leaves an empty string, which is passed on
     * unchanged to the search pages, the backend and the completion broadcast.
     */
    public String orderId = "", orderNo = "", patientId = "", refusedPresId = "", refusedPresType = "";
    /**
     * Empty until a disease is chosen, and commit refuses to send while the name is empty.
     */
    public String diseaseId = "", diseaseName = "";
    /**
     * Whether to show a toast after a successful commit. It is false unless the opener sets
     * UseToast.
     */
    public boolean useToast;
    /**
     * Holds the medicines in the order they were added, and the indexes in commit's form fields
     * follow this order.
     */
    public ArrayList<PresMedicinesResult.Medicines> medicines = new ArrayList<>();

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pres_patient, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.prescription_patient_title);
        setToolbarBackEnabled(true);
        Bundle args = getArguments();
        String name = "";
        // These defaults mark unknown values: a gender of 0 and a negative age are left out of the
        // patient line.
        int gender = 0, age = -1;
        if (args != null) {
            name = args.getString("Name", "");
            gender = args.getInt("Gender", 0);
            age = args.getInt("Age", -1);
            orderId = args.getString("OrderId", "");
            orderNo = args.getString("OrderNo", "");
            patientId = args.getString("PatientId", "");
            refusedPresId = args.getString("RefusedPresId", "");
            refusedPresType = args.getString("RefusedPresType", "");
            useToast = args.getBoolean("UseToast", false);
        }
        TextView patient = findView(R.id.patient_info);
        StringBuilder info = new StringBuilder(name);
        // Gender 2 picks one label, and any other non-zero gender picks the other. An age of 0 is
        // still shown, because only negative ages are skipped.
        if (gender != 0) info.append("  ").append(getResString(gender == 2 ? R.string.consultation_tip51 : R.string.consultation_tip50));
        if (age >= 0) info.append("  ").append(getResString(R.string.consultation_tip52, age));
        // trim drops the leading spaces when the name is empty.
        patient.setText(info.toString().trim());

        findView(R.id.diagnosis).setOnClickListener(v -> startFragment(DiseaseSearchInputFragment.class, searchArgs()));
        findView(R.id.add_medicines).setOnClickListener(v -> startFragment(PresMedicinesSearchInputFragment.class, searchArgs()));
        // Both medicine searches get the same ids from searchArgs.
        findView(R.id.add_medicines_b).setOnClickListener(v -> startFragment(PresMedicinesSearchInputBFragment.class, searchArgs()));
        findView(R.id.commit_action).setOnClickListener(v -> commit());
    }

    /** What the search pages pass on to the usage page and back here. */
    public final Bundle searchArgs() {
        Bundle bundle = new Bundle();
        bundle.putString("OrderId", orderId);
        bundle.putString("OrderNo", orderNo);
        // PresId also carries the refused prescription's id, so both keys hold the same value.
        // Both are empty for a new prescription.
        bundle.putString("PresId", refusedPresId);
        bundle.putString("RefusedPresId", refusedPresId);
        return bundle;
    }

    @Override
    public void onReceiveLocalBroadcast(String action, Bundle data) {
        // A broadcast without data is ignored for both actions.
        if (data == null) return;
        if ("com.fenvatec.disease.select".equals(action)) {
            // A later choice replaces the earlier diagnosis. The view is updated only if it
            // exists.
            diseaseId = data.getString("diseaseId", "");
            diseaseName = data.getString("diseaseName", "");
            TextView diagnosis = findView(R.id.diagnosis);
            if (diagnosis != null) diagnosis.setText(diseaseName);
        } else if ("PresMedicinesAdd".equals(action)) {
            // Each broadcast makes a new item even when the same medicine is already listed, so a
            // medicine can appear twice.
            PresMedicinesResult.Medicines item = new PresMedicinesResult.Medicines();
            item.useBundle(data);
            medicines.add(item);
            addMedicinesRow(item);
        }
    }

    public final void addMedicinesRow(final PresMedicinesResult.Medicines item) {
        final LinearLayout container = findView(R.id.medicines_container);
        if (container == null) return;
        final View row = LayoutInflater.from(container.getContext()).inflate(R.layout.view_pres_patient_medicines_item, container, false);
        TextView name = row.findViewById(R.id.medicines_name);
        // Uses the generic name when there is one, otherwise the medicine name.
        name.setText(TextUtils.isEmpty(item.getMedicineGenericName()) ? item.getMedicineName() : item.getMedicineGenericName());
        TextView usage = row.findViewById(R.id.medicines_usage);
        usage.setText(usageOf(item));
        row.findViewById(R.id.remove_action).setOnClickListener(v -> {
            // ArrayList.remove(Object) drops the first entry equal to this item, and the row is
            // removed along with it.
            medicines.remove(item);
            container.removeView(row);
        });
        container.addView(row);
    }

    /** The medicine's usage as its row shows it and the backend keeps it. */
    public final String usageOf(PresMedicinesResult.Medicines item) {
        // For example, dose "1", unit "tab", frequency "tid", way "oral", days "7", number "2" and
        // unit "box" give "1tab  tid  oral  7天  2box". A null value prints as "null".
        return String.format(Locale.CHINESE, "%s%s  %s  %s  %s天  %s%s", item.getSingleDose(), item.getSingleDoseUnit(),
                item.getDosingFrequency(), item.getDosingWay(), item.getMedicineDays(), item.getDoseNumber(), item.getMedicineUseUnit());
    }

    /** A prescription needs its diagnosis and at least one medicine; a refusal shows the server's message. */
    public final void commit() {
        // Only the name is checked, so a diagnosis without an id still passes and goes out with an
        // empty id.
        if (TextUtils.isEmpty(diseaseName)) {
            showToast(getResString(R.string.prescription_need_diagnosis));
            return;
        }
        if (medicines.isEmpty()) {
            showToast(getResString(R.string.prescription_need_medicines));
            return;
        }
        // The broadcast bundle and the form fields are both built from the current state before
        // the request, so both describe the prescription as it stood at the tap.
        Bundle data = new Bundle();
        data.putString("OrderId", orderId);
        data.putString("OrderNo", orderNo);
        data.putString("PatientId", patientId);
        data.putString("RefusedPresId", refusedPresId);
        data.putString("RefusedPresType", refusedPresType);
        data.putString("diseaseId", diseaseId);
        data.putString("diseaseName", diseaseName);
        data.putParcelableArrayList("Medicines", medicines);
        Map<String, String> params = new HashMap<>();
        params.put("order_id", orderId);
        params.put("patient_id", patientId);
        params.put("diagnosis_id", diseaseId);
        params.put("diagnosis", diseaseName);
        // Each medicine becomes two indexed fields, such as medicines[0][id] and
        // medicines[0][usage]. The usage text is the same one its row shows.
        for (int i = 0; i < medicines.size(); i++) {
            params.put("medicines[" + i + "][id]", medicines.get(i).getId());
            params.put("medicines[" + i + "][usage]", usageOf(medicines.get(i)));
        }
        request(AppCBSApi.class, "commitPrescription", params, new ResponseCallback<YLResult>() {
            @Override
            public void onRequest(ApiCall<YLResult> call) {
                // A load dialog covers the page while the request runs, and each of the three
                // ending callbacks closes it.
                showSimpleLoadDialog();
            }

            @Override
            public void onWaiting(ApiCall<YLResult> call) {
            }

            @Override
            public void onResponse(ApiCall<YLResult> call, YLResult result) {
                closeSimpleLoadDialog();
                // A null result or an unsuccessful one keeps the page open, with the server's
                // message or a network-error text, so the doctor can try again.
                if (result == null || !result.isSuccess()) {
                    showToast(result != null ? result.getMsg() : getResString(cn.fenvatec.common.R.string.error_network_error_tip));
                    return;
                }
                // Only here, after the backend has accepted the prescription, is it broadcast and
                // the page closed.
                sendLocalBroadcast("PresCommitCompleted", data);
                if (useToast) showToast(getResString(R.string.prescription_committed));
                finish();
            }

            @Override
            public void onFailure(ApiCall<YLResult> call, Throwable t) {
                closeSimpleLoadDialog();
                showToast(getResString(cn.fenvatec.common.R.string.error_network_error_tip));
            }

            @Override
            public void onNoNetwork(ApiCall<YLResult> call) {
                // With no network the dialog just closes, without a toast.
                closeSimpleLoadDialog();
            }
        });
    }
}
