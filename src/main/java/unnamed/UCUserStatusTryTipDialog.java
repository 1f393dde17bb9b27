package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * Tip for a doctor whose account is not yet authenticated (user status other than 0): confirm
 * leads to authentication, cancel closes. The caller decides what each button does.
 */
public class UCUserStatusTryTipDialog extends BaseDialogFragment {
    public Runnable onConfirm;
    public Runnable onCancel;

    public void setOnConfirm(Runnable action) {
        onConfirm = action;
    }

    public void setOnCancel(Runnable action) {
        onCancel = action;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_uc_confirm, container, false);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(R.string.uc_user_status_try_tip);
        TextView confirm = view.findViewById(R.id.dialog_confirm);
        confirm.setText(R.string.uc_user_status_try_action);
        confirm.setOnClickListener(v -> {
            if (onConfirm != null) onConfirm.run();
            else dismissAllowingStateLoss();
        });
        view.findViewById(R.id.dialog_cancel).setOnClickListener(v -> {
            if (onCancel != null) onCancel.run();
            else dismissAllowingStateLoss();
        });
        return view;
    }
}
