package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dalritec.core.base.BaseActivity;

import cn.yl.beijing.xijingid.R;

/**
 * Appeal against the review of an answer (arguments "AnswerId", and "Content": an earlier appeal,
 * shown so that it can be changed). It is sent the way AppealDialog sends its appeal; success
 * sends "AppealSuccess".
 */
public class AppealDialogFragment extends AppealDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_ws_input, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final String answerId = args.getString("AnswerId", "");
        ((TextView) view.findViewById(R.id.title)).setText(R.string.uc_appeal_title);
        final EditText input = view.findViewById(R.id.input);
        input.setHint(R.string.uc_appeal_hint);
        input.setText(args.getString("Content", ""));
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        TextView ok = view.findViewById(R.id.ok);
        ok.setText(R.string.uc_appeal_submit);
        ok.setOnClickListener(v -> {
            String reason = input.getText().toString().trim();
            if (reason.length() > 0) {
                send(getResString(R.string.uc_appeal_content, answerId, reason), "AppealSuccess");
            } else {
                BaseActivity.showToast(v.getContext(), getResString(R.string.uc_appeal_empty));
            }
        });
        return view;
    }
}
