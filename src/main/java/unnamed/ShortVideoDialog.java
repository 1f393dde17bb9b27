package unnamed;

import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * Tells the user that the recorded video is too short; its one button runs the confirm action
 * (record again).
 */
public class ShortVideoDialog extends BaseDialogFragment {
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
        ((TextView) view.findViewById(R.id.dialog_message)).setText(R.string.uc_short_video_tip);
        view.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        TextView confirm = view.findViewById(R.id.dialog_confirm);
        confirm.setText(R.string.uc_short_video_action);
        confirm.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (onConfirmAction != null) onConfirmAction.run();
        });
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }
}
