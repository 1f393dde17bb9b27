/*
 * Shows a dialog where the user either picks one of two preset reasons or types a free-text
 * reason, then confirms. The choices and the text box exclude each other: tapping a choice empties
 * the text box, and giving the text box focus deselects both choices. inputText follows the
 * trimmed text through a TextWatcher. After each change, refreshOkButton recomputes whether ok is
 * enabled. When ok is tapped, the chosen or typed reason goes to the listener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

import com.dalritec.core.base.NUtils;

import java.util.Locale;

public class NoReceiveConsultDialog extends BaseDialogFragment {
    /**
     * Trimmed copy of the text box, held outside the view so it can be written back into the field
     * when the view is created again; starts empty.
     */
    public String inputText = "";
    /**
     * Stays null until setOnNoReceiveListener is called; without a listener, ok still dismisses on
     * a valid reason and the callbacks are skipped.
     */
    public NoReceiveListener listener = null;

    /**
     * onConfirm receives the selected choice's text or the typed reason. onCancel fires when ok is
     * tapped with nothing picked or typed, and in that case the dialog stays open.
     */
    public interface NoReceiveListener {
        void onConfirm(String reason);
        void onCancel();
    }

    public void setOnNoReceiveListener(NoReceiveListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_consultation_no_receive, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View rootView = view;

        TextView label = view.findViewById(R.id.label);
        if (label != null) {
            // Joins three string resources into HTML, with the middle one wrapped in an inline
            // font color.
            label.setText(Html.fromHtml(String.format(
                    Locale.CHINESE, "%s<font color='#ff4000'>%s</font>%s",
                    getResString(R.string.consultation_tip00), getResString(R.string.consultation_tip01),
                    getResString(R.string.consultation_tip02))));
        }

        final TextView select1 = view.findViewById(R.id.select1);
        final TextView select2 = view.findViewById(R.id.select2);
        if (select1 != null && select2 != null) {
            select1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {
                    // Toggles this choice and forces the other one off, so at most one is selected
                    // at a time; tapping a selected choice again clears it.
                    select1.setSelected(!select1.isSelected());
                    select2.setSelected(false);
                    refreshOkButton();
                    requestInputFocus();

                    EditText input = rootView.findViewById(R.id.input);
                    // Emptying the field fires the TextWatcher below, which resets inputText to
                    // empty and refreshes ok a second time.
                    if (input != null) input.setText("");

                    dismissKeyboard();
                }
            });
            select2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View vv) {
                    select1.setSelected(false);
                    select2.setSelected(!select2.isSelected());
                    refreshOkButton();
                    requestInputFocus();

                    EditText input = rootView.findViewById(R.id.input);
                    if (input != null) input.setText("");

                    dismissKeyboard();
                }
            });
        }

        EditText input = view.findViewById(R.id.input);
        if (input != null) {
            NUtils.setInputFilters(input, 10000, false, false, false);
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    // Only gaining focus matters here: both choices are cleared so a typed reason
                    // never competes with a selection. Losing focus leaves them as they are.
                    if (hasFocus) {
                        if (select1 != null) select1.setSelected(false);
                        if (select2 != null) select2.setSelected(false);
                        refreshOkButton();
                    }
                }
            });
            input.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Trimming means a reason made only of spaces, such as "   ", is stored as ""
                    // and leaves ok disabled unless a choice is picked.
                    NoReceiveConsultDialog.this.inputText = s.toString().trim();
                    refreshOkButton();
                }
            });
            // Runs after the watcher is attached, so restoring the saved text also re-trims
            // inputText and updates the ok state.
            input.setText(inputText);
        }

        TextView cancel = view.findViewById(com.dalritec.core.im.R.id.cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }

        TextView ok = view.findViewById(cn.fenvatec.common.R.id.ok);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String value = "";
                    // select2 is checked last, so it would win if both were selected; typed text
                    // is used only when neither choice is. Example: nothing selected and inputText
                    // "late" gives onConfirm("late").
                    if (select1 != null && select1.isSelected()) {
                        value = select1.getText().toString();
                    }
                    if (select2 != null && select2.isSelected()) {
                        value = select2.getText().toString();
                    }
                    if (TextUtils.isEmpty(value)) value = inputText;
                    if (!TextUtils.isEmpty(value)) {
                        // Dismisses before calling onConfirm, so the listener runs after the
                        // dialog has been asked to close.
                        dismiss();
                        if (listener != null) {
                            listener.onConfirm(value);
                        }
                    }
                    else {
                        if (listener != null) {
                            listener.onCancel();
                        }
                    }
                }
            });
        }

        // Asks for focus once all listeners are in place.
        requestInputFocus();
    }

    /**
     * Enables ok when either choice is selected or inputText is non-empty. If the view is gone, or
     * the layout lacks any of the three views, ok keeps its current state.
     */
    public final void refreshOkButton() {
        View view = getView();
        if (view == null) return;

        TextView select1 = view.findViewById(R.id.select1);
        TextView select2 = view.findViewById(R.id.select2);
        TextView ok = view.findViewById(cn.fenvatec.common.R.id.ok);
        if (select1 != null && select2 != null && ok != null) {
            ok.setEnabled(select1.isSelected() || select2.isSelected() || inputText.length() > 0);
        }
    }

    /**
     * Hides the soft keyboard using the window token of the input_once view. Does nothing if the
     * activity, the view, that field or the input service is absent.
     */
    public final void dismissKeyboard() {
        Activity activity = getActivity();
        if (activity == null) return;

        View view = getView();
        if (view == null) return;

        EditText input = view.findViewById(R.id.input_once);
        if (input == null) return;

        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) return;

        inputMethodManager.hideSoftInputFromWindow(input.getWindowToken(), 0);
    }

    /**
     * Focuses input_once when it exists; does nothing before the view is created or after it is
     * destroyed.
     */
    public final void requestInputFocus() {
        View view = getView();
        if (view == null) return;

        EditText input = view.findViewById(R.id.input_once);
        if (input != null) {
            input.requestFocus();
        }
    }
}
