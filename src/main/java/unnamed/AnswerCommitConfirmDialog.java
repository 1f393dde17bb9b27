/*
 * Fills the shared two-button message layout with the answer-check title and text. Cancel only
 * closes the dialog so the doctor can go back and edit; ok closes it and then runs the confirm
 * listener, if one was set.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * Shown when ContentChecker flags an answer: the doctor may go back to edit or send it anyway
 * (the confirm listener).
 */
public class AnswerCommitConfirmDialog extends BaseDialogFragment {
    /**
     * When this is null, ok only closes the dialog; it must be set before the doctor taps ok.
     */
    public Runnable onConfirmListener;

    public void setOnConfirmListener(Runnable listener) {
        onConfirmListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_ws_message, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.ws_answer_check_title);
        ((TextView) view.findViewById(R.id.text)).setText(R.string.ws_answer_check_message);
        TextView cancel = view.findViewById(R.id.cancel);
        cancel.setText(R.string.ws_answer_check_edit);
        cancel.setOnClickListener(v -> dismissAllowingStateLoss());
        TextView ok = view.findViewById(R.id.ok);
        ok.setText(R.string.ws_answer_check_commit);
        // Dismissal is requested before the listener runs, so sending the answer never waits on
        // the dialog.
        ok.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (onConfirmListener != null) onConfirmListener.run();
        });
        return view;
    }
}
