/*
 * Asks the user for one line of text with a length limit. newInstance stores the title and limit
 * as fragment arguments, attaches the listener and shows the dialog at once. onViewCreated reads
 * the arguments back, applies the input limit, raises the keyboard after a short delay and wires
 * both buttons. Confirm trims the input: empty text shows a toast with the title and keeps the
 * dialog open, otherwise the listener gets the text and the dialog closes.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.yl.beijing.xijingid.R;

import com.dalritec.core.base.BaseActivity;
import com.dalritec.core.base.NUtils;

public class CustomUnitDialog extends BaseDialogFragment {

    /**
     * Defaults that apply when the arguments lack the matching keys.
     */
    public int maxLength = 10;
    public String title = "";
    /**
     * Kept only as a field, not in the arguments; every callback site checks it for null.
     */
    public CompleteListener listener;

    public interface CompleteListener {
        void onConfirm(String inputContent);

        void onCancel();
    }

    public static CustomUnitDialog newInstance(BaseActivity activity, String title, int maxLength, CompleteListener listener) {
        if (activity == null) {
            // Without an activity nothing is shown and callers get null.
            return null;
        }

        // 创建参数包
        Bundle args = new Bundle();
        // The length limit is stored only alongside a non-empty title; with an empty title both
        // fall back to "" and 10 in onViewCreated.
        if (!TextUtils.isEmpty(title)) {
            args.putString("Title", title);
            args.putInt("InputMaxLength", maxLength);
        }

        // 创建实例并显示
        CustomUnitDialog dialog = new CustomUnitDialog();
        dialog.setArguments(args);
        dialog.setOnCompleteListener(listener);
        dialog.show(activity.getSupportFragmentManager(), "PresMedicinesUnitCustomDialog");
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_medicines_unit_custom, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // 查找输入框
        EditText editText = view.findViewById(R.id.input);

        // 获取参数
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString("Title", "");
            maxLength = args.getInt("InputMaxLength", 10);
        }

        // 设置标题
        TextView titleText = view.findViewById(androidx.core.R.id.title);
        if (titleText != null) {
            titleText.setText(this.title);
        }

        // 限制输入框最大长度
        if (editText != null) {
            NUtils.setInputFilters(editText, this.maxLength, false, false, false);

            // 延迟显示键盘
            Runnable showKeyboardRunnable = () -> {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.toggleSoftInputFromWindow(editText.getWindowToken(), 1, 2);
                }
                editText.requestFocus();
            };
            // Posted 150 ms later so the input is attached and has a window token before the
            // keyboard is toggled and focus requested.
            editText.postDelayed(showKeyboardRunnable, 150L);
        }

        // 取消按钮
        TextView cancelButton = view.findViewById(com.dalritec.core.im.R.id.cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(v -> {
                if (this.listener != null) {
                    this.listener.onCancel();
                }
                // The cancel callback fires before dismissal; state loss is allowed, so dismissing
                // after the activity saved its state does not throw.
                dismissAllowingStateLoss();
            });
        }

        // 确认按钮
        TextView confirmButton = view.findViewById(cn.fenvatec.common.R.id.ok);
        if (confirmButton != null) {
            confirmButton.setOnClickListener(v -> {
                View contentView = getView();
                if (contentView == null) return;

                // The input is looked up again from the current view rather than reusing the one
                // captured when the view was created.
                EditText editText2 = contentView.findViewById(R.id.input);
                String inputText = editText2 == null ? "" : editText2.getText().toString().trim();

                // 验证输入是否为空
                if (TextUtils.isEmpty(inputText)) {
                    // Blank or whitespace-only input shows the title as a centered toast and
                    // leaves the dialog open.
                    Toast toast = Toast.makeText(contentView.getContext(), this.title, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    // 回调确认事件
                    if (this.listener != null) {
                        this.listener.onConfirm(inputText);
                    }
                    // Dismissal happens only after a non-empty value has been handed to the
                    // listener.
                    dismissAllowingStateLoss();
                }
            });
        }
    }

    public void setOnCompleteListener(CompleteListener completeListener) {
        listener = completeListener;
    }
}
