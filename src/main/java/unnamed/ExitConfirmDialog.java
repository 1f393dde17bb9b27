/*
 * Asks before leaving video recording, with a fixed message. Cancel only dismisses, while Confirm
 * dismisses and then runs the confirm action. Either way the dismiss listener hears the close.
 */
package unnamed;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * Asks whether to drop the recorded video; confirming runs the confirm action, cancelling only
 * closes the dialog.
 */
public class ExitConfirmDialog extends BaseDialogFragment {
    public Runnable onConfirmAction;
    public DialogInterface.OnDismissListener onDismissListener;

    public void setOnConfirmAction(Runnable action) {
        onConfirmAction = action;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_uc_confirm, container, false);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(R.string.uc_exit_video_tip);
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.dialog_confirm).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            // When no confirm action is set, Confirm behaves like Cancel.
            if (onConfirmAction != null) onConfirmAction.run();
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs on every dismissal, including back presses and outside taps, after the fragment's
        // own handling.
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }
}
