/*
 * Shows that an answer was refused, with the reason from argument "Text" (blank when missing). A
 * single OK button closes the dialog.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * The answer was refused: argument "Text" is the server's reason.
 */
public class CommitFailDialog extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_ws_message, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(R.string.ws_commit_fail_title);
        ((TextView) view.findViewById(R.id.text)).setText(args == null ? "" : args.getString("Text", ""));
        // The shared message layout has two buttons; only OK is kept here.
        view.findViewById(R.id.cancel).setVisibility(View.GONE);
        view.findViewById(R.id.ok).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
