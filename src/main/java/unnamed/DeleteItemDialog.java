/*
 * Confirms deleting a record. The message is formatted with the "Title" argument and Cancel only
 * dismisses. The relabelled OK button dismisses and then runs the action from setOnDeleteAction.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * Asks before a record is dropped from the doctor's list; argument "Title" names the record.
 * Delete closes the dialog and runs the delete action.
 */
public class DeleteItemDialog extends BaseDialogFragment {
    public Runnable onDeleteAction;

    public void setOnDeleteAction(Runnable action) {
        onDeleteAction = action;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_ws_message, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(R.string.ws_delete_item_title);
        ((TextView) view.findViewById(R.id.text)).setText(getResString(R.string.ws_delete_item_message,
                args == null ? "" : args.getString("Title", "")));
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        TextView ok = view.findViewById(R.id.ok);
        ok.setText(R.string.ws_delete_item_action);
        ok.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            // When no action is set, the delete button only closes the dialog.
            if (onDeleteAction != null) onDeleteAction.run();
        });
        return view;
    }
}
