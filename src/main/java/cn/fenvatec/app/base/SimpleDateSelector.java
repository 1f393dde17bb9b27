/*
 * Shows a bottom sheet with two NumberPickers filled from Calendar when the view is created.
 * Confirming dismisses the dialog and then reports both values as decimal strings; cancelling only
 * dismisses.
 */
package cn.fenvatec.app.base;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

import cn.yl.beijing.xijingid.R;
import unnamed.BaseDialogFragment;

/**
 * Picks a month: a year (the last ten years) and a month (1 to 12), the current month at first.
 * The listener gets both as plain numbers, e.g. "2023" and "5".
 */
public class SimpleDateSelector extends BaseDialogFragment {
    /**
     * Number of years offered, the current year included.
     */
    public static final int YEARS = 10;

    public interface OnDateSelectListener {
        void onDateSelect(String year, String month);
    }

    public OnDateSelectListener onDateSelectListener;

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        onDateSelectListener = listener;
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_simple_date_selector, container, false);
        Calendar now = Calendar.getInstance();
        final int thisYear = now.get(Calendar.YEAR);
        final NumberPicker year = view.findViewById(R.id.date_year);
        // For a current year Y the range is Y − 10 + 1 = Y − 9 up to Y, which is ten values.
        year.setMinValue(thisYear - YEARS + 1);
        year.setMaxValue(thisYear);
        year.setValue(thisYear);
        // Stops the year wheel wrapping from the newest year to the oldest. The month wheel keeps
        // NumberPicker's default wrapping, so it goes from 12 back to 1.
        year.setWrapSelectorWheel(false);
        final NumberPicker month = view.findViewById(R.id.date_month);
        month.setMinValue(1);
        month.setMaxValue(12);
        // Calendar.MONTH counts from 0, so adding 1 matches the picker's 1 to 12 range.
        month.setValue(now.get(Calendar.MONTH) + 1);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.dialog_confirm).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (onDateSelectListener != null) {
                // The month has no leading zero, so May arrives as "5", not "05". A yyyy-MM value
                // built from it needs the month padded by the caller.
                onDateSelectListener.onDateSelect(String.valueOf(year.getValue()), String.valueOf(month.getValue()));
            }
        });
        return view;
    }
}
