/*
 * Reads the chosen medicine from the arguments, shows its name and spec, and wires four
 * tap-to-choose fields plus a days field that starts with the medicine's own value. Each choice
 * field opens a list dialog built by setupChoice and falls back to typed entry through
 * askCustomValue. On the add button, addMedicines reads every field through textOf and stops at
 * the first empty required field with a toast. Otherwise it packs the values and the prescription
 * ids into one bundle, broadcasts it and closes the page. The detail field is set once in
 * onContentViewCreated and read again by addMedicines, so adding relies on the page having passed
 * that null check.
 */
package cn.fenvatec.app.consultation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import cn.yl.beijing.xijingid.R;
import cn.fenvatec.app.result.SearchMedicinesDetailBResult;

import com.dalritec.core.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragmentPresenter;
import unnamed.CustomUnitDialog;
import unnamed.HostFragment;

/**
 * The usage of a medicine picked in the medicine search: dose and its unit, frequency, way, days
 * and the amount to hand out. Arguments: "MedicinesDetail" (the medicine and its choices),
 * "MedicinesGenericName" and the prescription's OrderId/OrderNo/PresId/RefusedPresId. Adding
 * sends "PresMedicinesAdd" with the usage (the keys PresMedicinesResult.Medicines.useBundle reads);
 * the prescription takes it and the search screens close on it.
 */
public class PresMedicinesUsageFragment extends HostFragment<BaseFragmentPresenter> {
    /**
     * Set from the arguments in onContentViewCreated. When it is null the page closes before any
     * listener that reads it is attached.
     */
    public SearchMedicinesDetailBResult.MedicinesDetail detail;
    /**
     * Stays empty when the argument is absent. The name line then falls back to the medicine's own
     * name, and the empty value is still sent on add.
     */
    public String genericName = "";

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pres_medicines_usage, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.prescription_usage_title);
        setToolbarBackEnabled(true);
        Bundle args = getArguments();
        if (args != null) {
            detail = args.getParcelable("MedicinesDetail");
            genericName = args.getString("MedicinesGenericName", "");
        }
        // Without a medicine nothing can be shown or added, so the page closes and the rest of the
        // setup is skipped, including the add button's listener.
        if (detail == null) {
            finish();
            return;
        }
        TextView name = findView(R.id.medicines_name);
        name.setText(TextUtils.isEmpty(genericName) ? detail.getName() : genericName);
        TextView spec = findView(R.id.medicines_spec);
        // join drops an empty part, so a missing company leaves just the spec, and a missing spec
        // leaves just the company.
        spec.setText(join(detail.getPackageSpec(), detail.getCompanyName()));

        // Dose unit, frequency and way offer the medicine's own lists. A null or empty list makes
        // a tap go straight to typed entry.
        setupChoice(R.id.single_dose_unit, R.string.prescription_usage_dose_unit, detail.getUseUnit());
        setupChoice(R.id.dosing_frequency, R.string.prescription_usage_frequency, detail.getUseRate());
        setupChoice(R.id.dosing_way, R.string.prescription_usage_way, detail.getUseWay());
        // The amount-unit list is built from the names of the medicine's units. With no units the
        // list stays empty, and that field also falls back to typed entry.
        List<String> units = new ArrayList<>();
        if (detail.getMedicinesUnits() != null) {
            for (SearchMedicinesDetailBResult.Units unit : detail.getMedicinesUnits()) units.add(unit.getName());
        }
        setupChoice(R.id.medicines_use_unit, R.string.prescription_usage_amount_unit, units);
        TextView useUnit = findView(R.id.medicines_use_unit);
        // The amount unit starts as the medicine's default unit, so it needs picking only when it
        // differs.
        useUnit.setText(detail.getUnit());
        EditText days = findView(R.id.medicines_days);
        days.setText(detail.getUseDay());

        findView(R.id.add_action).setOnClickListener(v -> addMedicines());
    }

    /** A tap on the field lists the choices; the manual-entry choice asks for a text of its own. */
    public final void setupChoice(int viewId, final int titleRes, final List<String> choices) {
        // items is rebuilt from choices at each tap, so the dialog shows the list as it stands at
        // that moment.
        final TextView field = findView(viewId);
        field.setOnClickListener(v -> {
            if (choices == null || choices.isEmpty()) {
                askCustomValue(field, titleRes);
                return;
            }
            final String[] items = choices.toArray(new String[0]);
            new AlertDialog.Builder(requireActivity())
                    .setTitle(titleRes)
                    .setItems(items, (dialog, which) -> {
                        // Only an exact match with the shared manual-entry text opens typed entry.
                        // Any other item becomes the field's text unchanged.
                        if (SearchMedicinesDetailBResult.sCustomItemText.equals(items[which])) {
                            askCustomValue(field, titleRes);
                        } else {
                            field.setText(items[which]);
                        }
                    })
                    .show();
        });
    }

    /**
     * Opens the typed-entry dialog under the field's title. A confirmed value replaces the field's
     * text, and a cancel leaves the text as it was.
     */
    public final void askCustomValue(final TextView field, int titleRes) {
        // The dialog needs a BaseActivity host. Under any other activity, or when the fragment is
        // detached, the tap does nothing.
        if (!(getActivity() instanceof BaseActivity)) return;
        CustomUnitDialog.newInstance((BaseActivity) getActivity(), getResString(titleRes), 10,
                new CustomUnitDialog.CompleteListener() {
                    @Override
                    public void onConfirm(String inputContent) {
                        field.setText(inputContent);
                    }

                    @Override
                    public void onCancel() {
                    }
                });
    }

    /** Every field but the note is needed; a missing one is named in a toast. */
    public final void addMedicines() {
        // Each value is trimmed by textOf, so a field holding only spaces counts as empty.
        String dose = textOf(R.id.single_dose);
        String doseUnit = textOf(R.id.single_dose_unit);
        String frequency = textOf(R.id.dosing_frequency);
        String way = textOf(R.id.dosing_way);
        String days = textOf(R.id.medicines_days);
        String number = textOf(R.id.dose_number);
        String useUnit = textOf(R.id.medicines_use_unit);
        // Checks run in form order and stop at the first gap, so a toast names only one field per
        // tap. For example, with dose "2" and no dose unit, the toast names the dose, whatever
        // else is also missing.
        int missing = 0;
        if (TextUtils.isEmpty(dose) || TextUtils.isEmpty(doseUnit)) missing = R.string.prescription_usage_dose;
        else if (TextUtils.isEmpty(frequency)) missing = R.string.prescription_usage_frequency;
        else if (TextUtils.isEmpty(way)) missing = R.string.prescription_usage_way;
        else if (TextUtils.isEmpty(days)) missing = R.string.prescription_usage_days;
        else if (TextUtils.isEmpty(number) || TextUtils.isEmpty(useUnit)) missing = R.string.prescription_usage_amount;
        if (missing != 0) {
            showToast(getResString(R.string.prescription_usage_missing, getResString(missing)));
            return;
        }
        Bundle data = new Bundle();
        // A null id goes out as an empty string. The other medicine values go out as the detail
        // holds them.
        data.putString("MedicinesId", detail.getId() == null ? "" : detail.getId());
        data.putString("MedicinesName", detail.getName());
        data.putString("MedicinesGenericName", genericName);
        data.putString("MedicinesAckageSpec", detail.getPackageSpec());
        data.putString("MedicinesUnit", detail.getUnit());
        data.putString("MedicinesUseUnit", useUnit);
        data.putString("SingleDose", dose);
        data.putString("SingleDoseUnit", doseUnit);
        data.putString("DosingFrequency", frequency);
        // The code is looked up from the frequency text as it stands, whether that text was picked
        // from the list or typed.
        data.putString("DosingFrequencyCode", detail.getUseRateCode(frequency));
        data.putString("DosingWay", way);
        data.putString("MedicinesDays", days);
        data.putString("DoseNumber", number);
        // The note is the only optional field, and it is sent even when empty.
        data.putString("Supplement", textOf(R.id.supplement));
        Bundle args = getArguments();
        // The prescription ids pass through unchanged, with an empty string for any id the opener
        // did not give.
        if (args != null) {
            data.putString("OrderId", args.getString("OrderId", ""));
            data.putString("OrderNo", args.getString("OrderNo", ""));
            data.putString("PresId", args.getString("PresId", ""));
            data.putString("RefusedPresId", args.getString("RefusedPresId", ""));
        }
        // The prescription screen builds its medicine entry from this broadcast, and this page
        // then closes itself.
        sendLocalBroadcast("PresMedicinesAdd", data);
        finish();
    }

    /**
     * A missing view reads as empty, which addMedicines then treats as a missing field.
     */
    public final String textOf(int viewId) {
        TextView view = findView(viewId);
        return view == null ? "" : view.getText().toString().trim();
    }

    /**
     * Joins two texts with two spaces and drops an empty side. For example, join("10mg", "X")
     * gives "10mg  X", join("", "X") gives "X", and join(null, null) gives "", so the TextView
     * never shows null.
     */
    public static String join(String a, String b) {
        if (TextUtils.isEmpty(a)) return b == null ? "" : b;
        if (TextUtils.isEmpty(b)) return a;
        return a + "  " + b;
    }
}
