/*
 * Shows a one-line input dialog for a help note: cancel dismisses it, while OK trims the text and
 * hands the dialog and the note to the listener, but only when text remains and a listener is set.
 * OK never closes the dialog itself, so the listener has to dismiss it; with no listener, OK does
 * nothing.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * A note for the help desk. Send hands the dialog and the trimmed note to the listener, which
 * closes the dialog; an empty note is not sent.
 */
public class WSInputHelpNoteDialog extends BaseDialogFragment {

    public interface OnActionClickListener {
        void onActionClick(WSInputHelpNoteDialog dialog, String note);
    }

    public OnActionClickListener onActionClickListener;

    public void setOnActionClickListener(OnActionClickListener listener) {
        onActionClickListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_ws_input, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.ws_help_note_title);
        final EditText input = view.findViewById(R.id.input);
        input.setHint(R.string.ws_help_note_hint);
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.ok).setOnClickListener(v -> {
            // Trimming first means a note of only spaces counts as empty and is dropped.
            String note = input.getText().toString().trim();
            if (note.length() > 0 && onActionClickListener != null) {
                onActionClickListener.onActionClick(WSInputHelpNoteDialog.this, note);
            }
        });
        return view;
    }
}
