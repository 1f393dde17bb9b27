/*
 * Dialog sized to wrap its content, with cancel and ok buttons. Either button dismisses the dialog
 * first and then runs its Runnable if one is set. The layout comes from one R class and the button
 * ids from others, so the layout must contain views with those ids for the buttons to respond.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dalritec.core.im.R;

public class RecordPauseDialog extends BaseDialogFragment {
    public Runnable cancelAction;
    public Runnable confirmAction;

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        // Wrapping both width and height keeps the dialog only as large as its inflated content.
        return new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(cn.yl.beijing.xijingid.R.layout.dialog_record_pause, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView cancel = view.findViewById(R.id.cancel);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses before running the action; a null action just closes the dialog.
                    dismiss();
                    if (cancelAction != null) cancelAction.run();
                }
            });
        }

        TextView ok = view.findViewById(cn.fenvatec.common.R.id.ok);
        if (ok != null) {
            ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    if (confirmAction != null) confirmAction.run();
                }
            });
        }
    }

    /**
     * The actions are read at click time, so they can be set or replaced even after the view is
     * created.
     */
    public void setCancelAction(Runnable cancelAction) {
        this.cancelAction = cancelAction;
    }

    public void setConfirmAction(Runnable confirmAction) {
        this.confirmAction = confirmAction;
    }
}
