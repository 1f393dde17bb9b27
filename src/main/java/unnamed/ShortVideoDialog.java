package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * Tells the user that the recorded video is too short; its one button runs the confirm action
 * (record again). The exit dialog's frame, with its message and buttons changed.
 */
public class ShortVideoDialog extends ExitConfirmDialog {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = super.onCreateView(inflater, container);
        ((TextView) view.findViewById(R.id.dialog_message)).setText(R.string.uc_short_video_tip);
        view.findViewById(R.id.dialog_cancel).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.dialog_confirm)).setText(R.string.uc_short_video_action);
        return view;
    }
}
