/*
 * Shows that an answer was sent. The text is the tip from argument "Tip", or a stock message when
 * the tip is empty. A single OK button closes the dialog, and a listener set with
 * setOnDismissListener hears the dismissal.
 */
package unnamed;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * The answer was sent: argument "Tip" is the server's message. The dismiss listener runs once the
 * dialog is gone.
 */
public class CommitSuccessDialog extends BaseDialogFragment {
    public DialogInterface.OnDismissListener onDismissListener;

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        onDismissListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_ws_message, container, false);
        Bundle args = getArguments();
        String tip = args == null ? "" : args.getString("Tip", "");
        ((TextView) view.findViewById(R.id.title)).setText(R.string.ws_commit_success_title);
        ((TextView) view.findViewById(R.id.text)).setText(TextUtils.isEmpty(tip) ? getResString(R.string.ws_commit_success_message) : tip);
        view.findViewById(R.id.cancel).setVisibility(View.GONE);
        view.findViewById(R.id.ok).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after the fragment's own dismiss handling. The listener lives only in this
        // instance's field, so a fragment that the system recreates starts without one.
        if (onDismissListener != null) onDismissListener.onDismiss(dialog);
    }
}
