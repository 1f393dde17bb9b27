package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.fenvatec.app.base.SP;
import cn.yl.beijing.xijingid.R;

/**
 * Explains what passing a question does before it is passed. Confirm runs the pass; with "不再提示"
 * checked the tip is not shown again (SP video-record pass tip).
 */
public class PassTipDialog extends BaseDialogFragment {
    public Runnable onConfirmAction;

    public void setOnConfirmAction(Runnable action) {
        onConfirmAction = action;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_ws_message, container, false);
        ((TextView) view.findViewById(R.id.title)).setText(R.string.ws_pass_tip_title);
        ((TextView) view.findViewById(R.id.text)).setText(R.string.ws_pass_tip_message);
        final CheckBox check = view.findViewById(R.id.check);
        check.setVisibility(View.VISIBLE);
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        view.findViewById(R.id.ok).setOnClickListener(v -> {
            if (check.isChecked()) SP.getInstance2().dismissVideoRecordPassTip();
            dismissAllowingStateLoss();
            if (onConfirmAction != null) onConfirmAction.run();
        });
        return view;
    }
}
