package unnamed;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * Asks to withdraw a recorded video (arguments "AnswerId", "Status", "Reason", "Refuse"). Status
 * "1" or "2" (asked, under review) and "3" (withdrawn) only show where it stands; otherwise ("0",
 * or "4" refused, with the refusal shown) the doctor gives a reason, which goes to the service desk
 * as a contact message. Success sends "VideoRecordRecallSuccess".
 */
public class RecallDialog extends AppealDialog {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_ws_input, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        final String answerId = args.getString("AnswerId", "");
        String status = args.getString("Status", "0");
        ((TextView) view.findViewById(R.id.title)).setText(R.string.ws_recall_title);
        TextView text = view.findViewById(R.id.text);
        final EditText input = view.findViewById(R.id.input);
        input.setHint(R.string.ws_recall_hint);
        view.findViewById(R.id.cancel).setOnClickListener(v -> dismissAllowingStateLoss());
        TextView ok = view.findViewById(R.id.ok);
        if ("1".equals(status) || "2".equals(status) || "3".equals(status)) {
            text.setText("3".equals(status) ? getResString(R.string.ws_recall_done)
                    : getResString(R.string.ws_recall_pending, args.getString("Reason", "")));
            text.setVisibility(View.VISIBLE);
            input.setVisibility(View.GONE);
            view.findViewById(R.id.cancel).setVisibility(View.GONE);
            ok.setOnClickListener(v -> dismissAllowingStateLoss());
            return view;
        }
        if ("4".equals(status) && !TextUtils.isEmpty(args.getString("Refuse"))) {
            text.setText(getResString(R.string.ws_recall_refused, args.getString("Refuse")));
            text.setVisibility(View.VISIBLE);
        }
        ok.setText(R.string.ws_recall_action);
        ok.setOnClickListener(v -> {
            String reason = input.getText().toString().trim();
            if (reason.length() > 0) {
                send(getResString(R.string.ws_recall_content, answerId, reason), "VideoRecordRecallSuccess");
            }
        });
        return view;
    }
}
