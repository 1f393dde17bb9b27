/*
 * The layout is inflated in onCreateView and filled in onViewCreated once the views exist. The
 * dialog is made non-cancelable, so its button is the user's way out. Missing views or arguments
 * are tolerated: the message and button text then stay as the layout sets them.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * A message with one button. Arguments: "Message" and "Action" (the button's text). The button
 * closes the dialog and then runs the action listener.
 */
public class SimpleConfirmDialog extends BaseDialogFragment {
    public Runnable actionListener;

    public void setOnActionListener(Runnable listener) {
        this.actionListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_simple_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Turns off closing by back or outside touch, so the user must press the button.
        setCancelable(false);
        Bundle args = getArguments();
        TextView message = view.findViewById(R.id.message);
        if (message != null && args != null) message.setText(args.getString("Message", ""));
        TextView action = view.findViewById(R.id.ok);
        if (action != null) {
            // A missing "Action" keeps the layout's own button text.
            if (args != null && args.getString("Action") != null) action.setText(args.getString("Action"));
            action.setOnClickListener(v -> {
                // The dialog is closed before the listener runs.
                dismissAllowingStateLoss();
                if (actionListener != null) actionListener.run();
            });
        }
    }
}
