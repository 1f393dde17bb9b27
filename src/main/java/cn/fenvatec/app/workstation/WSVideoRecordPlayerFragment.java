/*
 * Video player page that adds to what the parent page sets up: it writes the "Title" argument into
 * the navigation title. It shows a button to the "OnlineH5Url" web page only when that address is
 * non-empty, and missing arguments count as empty.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.fenvatec.common.SimpleWebFragment;

import cn.yl.beijing.xijingid.R;

/**
 * Plays a recorded answer video (arguments "Title", "VideoUrl"); a video that is online also
 * offers its web page ("OnlineH5Url").
 */
public class WSVideoRecordPlayerFragment extends WSVideoRecordDemoFragment {

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        TextView title = findView(R.id.navigation_title);
        if (title != null) title.setText(args.getString("Title", ""));
        final String h5Url = args.getString("OnlineH5Url", "");
        // Both views are looked up with null checks, so a layout without them still works.
        View h5 = findView(R.id.online_h5_action);
        if (h5 != null) {
            h5.setVisibility(TextUtils.isEmpty(h5Url) ? View.GONE : View.VISIBLE);
            // The listener is set even when the button is hidden; SimpleWebFragment.open does
            // nothing for an empty address.
            h5.setOnClickListener(v -> SimpleWebFragment.open(this, h5Url));
        }
    }
}
