/*
 * Shows a bottom sheet with one NumberPicker whose integer values are tenths, labelled as
 * one-decimal numbers. Confirming dismisses the dialog and then passes the picked value divided by
 * ten to the listener. Cancelling only dismisses.
 */
package cn.fenvatec.app.base;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.Locale;

import cn.yl.beijing.xijingid.R;
import unnamed.BaseDialogFragment;

/**
 * Picks the PCM volume factor of recordings, from 0.1 to 5.0 in steps of 0.1. It opens on the
 * argument "Factor" (1.0 without one); the listener gets the chosen factor.
 */
public class PCMAdjustVolumeFactorSelector extends BaseDialogFragment {
    /**
     * Picker values are the factor times ten, so 1 and 50 stand for 0.1 and 5.0.
     */
    public static final int MIN_TENTHS = 1;
    public static final int MAX_TENTHS = 50;

    public interface OnFactorSelectListener {
        void onFactorSelect(float factor);
    }

    public OnFactorSelectListener onFactorSelectListener;

    public void setOnFactorSelectListener(OnFactorSelectListener listener) {
        onFactorSelectListener = listener;
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_pcm_factor_selector, container, false);
        Bundle args = getArguments();
        float factor = args == null ? 1f : args.getFloat("Factor", 1f);
        // One label per picker value: 50 − 1 + 1 = 50 labels, where index i shows value MIN_TENTHS
        // + i.
        String[] labels = new String[MAX_TENTHS - MIN_TENTHS + 1];
        for (int i = 0; i < labels.length; i++) {
            // A fixed locale keeps the decimal mark a dot. For example, i = 14 gives (1 + 14) / 10
            // = 1.5, shown as "1.5".
            labels[i] = String.format(Locale.CHINESE, "%.1f", (MIN_TENTHS + i) / 10f);
        }
        final NumberPicker picker = view.findViewById(R.id.factor_picker);
        picker.setMinValue(MIN_TENTHS);
        picker.setMaxValue(MAX_TENTHS);
        // NumberPicker throws if there are fewer labels than max − min + 1. The min and max are
        // set first, so the 50 labels are checked against the range 1 to 50.
        picker.setDisplayedValues(labels);
        picker.setWrapSelectorWheel(false);
        // Rounds the factor to tenths and clamps it into range: 2.34 gives 23 (2.3), 7.0 gives 70
        // then 50, and 0 gives 0 then 1.
        picker.setValue(Math.max(MIN_TENTHS, Math.min(MAX_TENTHS, Math.round(factor * 10))));
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.dialog_confirm).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            // Dismisses before reporting, and getValue() / 10f turns, for example, 15 into 1.5f.
            // With no listener set, confirming only closes the dialog.
            if (onFactorSelectListener != null) onFactorSelectListener.onFactorSelect(picker.getValue() / 10f);
        });
        return view;
    }
}
