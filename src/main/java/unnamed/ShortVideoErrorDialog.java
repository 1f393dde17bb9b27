/*
 * Shows a one-button message on the dialog_ws_message layout with cancel hidden, so the button
 * only dismisses. Closing by the button or in any other way reaches onDismiss, which runs the
 * callback after the framework's own dismiss handling. The callback is a plain field and is not
 * kept in the arguments.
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
 * Message about short-video recording: arguments "Title" (hidden when empty), "Message" and
 * "Action" (the button). The callback runs once the dialog is gone, however it was closed.
 */
public class ShortVideoErrorDialog extends BaseDialogFragment {
    public Runnable onDismissCallback;

    public void setOnDismissCallback(Runnable callback) {
        onDismissCallback = callback;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_ws_message, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        TextView title = view.findViewById(R.id.title);
        title.setText(args.getString("Title", ""));
        // The check uses the raw argument, so a missing or empty "Title" hides the header.
        title.setVisibility(TextUtils.isEmpty(args.getString("Title")) ? View.GONE : View.VISIBLE);
        ((TextView) view.findViewById(R.id.text)).setText(args.getString("Message", ""));
        view.findViewById(R.id.cancel).setVisibility(View.GONE);
        TextView ok = view.findViewById(R.id.ok);
        // Without an "Action" argument, the button reads ws_dialog_ok.
        ok.setText(args.getString("Action", getResString(R.string.ws_dialog_ok)));
        // The button only closes; any follow-up work belongs in the dismiss callback.
        ok.setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Runs after super, so the dialog is already torn down when the callback acts.
        if (onDismissCallback != null) onDismissCallback.run();
    }
}
