package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * How choosing questions for short videos works. Arguments: "A" how many questions a doctor may
 * hold, "B" the time to record a chosen one, "C" the time to record again after a refusal.
 */
public class VideoRecordSelectHowDialog extends BaseDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_ws_message, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        ((TextView) view.findViewById(R.id.title)).setText(R.string.ws_select_how_title);
        ((TextView) view.findViewById(R.id.text)).setText(getResString(R.string.ws_select_how_message,
                args.getString("A", ""), args.getString("B", ""), args.getString("C", "")));
        view.findViewById(R.id.cancel).setVisibility(View.GONE);
        view.findViewById(R.id.ok).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
