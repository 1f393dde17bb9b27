/*
 * Both actions are set in code before the dialog is shown; each button only runs its action, so
 * neither closes the dialog unless the action does, and an unset action leaves its button doing
 * nothing. Missing arguments give an empty message.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * 账号被停用的提示：参数 "FailText" 的说明和两个按钮，各自执行设置的动作。
 */
public class BannedDialogFragment extends BaseDialogFragment {
    /**
     * Kept in fields, not in the arguments, so they are not restored from the Bundle.
     */
    public Runnable positiveAction;
    public Runnable negativeAction;

    public void setPositiveAction(Runnable action) {
        positiveAction = action;
    }

    public void setNegativeAction(Runnable action) {
        negativeAction = action;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_banned, container, false);
        Bundle args = getArguments();
        ((TextView) view.findViewById(R.id.message)).setText(args == null ? "" : args.getString("FailText", ""));
        view.findViewById(R.id.positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (positiveAction != null) {
                    positiveAction.run();
                }
            }
        });
        view.findViewById(R.id.negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (negativeAction != null) {
                    negativeAction.run();
                }
            }
        });
        return view;
    }
}
