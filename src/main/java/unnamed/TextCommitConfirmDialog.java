/*
 * Two-button confirmation on the dialog_ws_message layout, with a fixed title and message. The
 * four-argument show stores both actions before showing. Each button dismisses first and then runs
 * its action; a null action just closes. The actions are plain fields rather than arguments.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import cn.yl.beijing.xijingid.R;

/**
 * Last question before a text answer is sent: confirm runs the first action, cancel the second.
 */
public class TextCommitConfirmDialog extends BaseDialogFragment {
    public Runnable onConfirm;
    public Runnable onCancel;

    /**
     * Use this overload: the plain show(manager, tag) leaves both actions null, so the buttons
     * only close.
     */
    public void show(FragmentManager manager, String tag, Runnable confirm, Runnable cancel) {
        onConfirm = confirm;
        onCancel = cancel;
        show(manager, tag);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_ws_message, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.ws_text_commit_title);
        ((TextView) view.findViewById(R.id.text)).setText(R.string.ws_text_commit_message);
        view.findViewById(R.id.cancel).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (onCancel != null) onCancel.run();
        });
        view.findViewById(R.id.ok).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (onConfirm != null) onConfirm.run();
        });
        return view;
    }
}
