/*
 * Static intro page: it inflates its layout, sets the toolbar title and back button, and fills
 * three texts. It wires two taps: one opens the example web page through SimpleWebFragment.open,
 * the other starts WSVideoRecordListFragment.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.fenvatec.common.SimpleWebFragment;
import cn.yl.beijing.xijingid.R;

import unnamed.AgreementUrls;
import unnamed.BaseFragmentPresenter;
import unnamed.HostFragment;

/**
 * Start page of short-video answers: what they are, an example, and the way to the task list.
 */
public class WSVideoRecordSummaryFragment extends HostFragment<BaseFragmentPresenter> {

    @Override
    public View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ws_answer_summary, container, false);
    }

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.video_record_str_0);
        setToolbarBackEnabled(true);
        // Unlike the player page, these findView results are used without null checks, so the
        // layout must contain summary_text, guide_action and start_action.
        this.<TextView>findView(R.id.summary_text).setText(R.string.ws_video_summary_text);
        TextView guide = findView(R.id.guide_action);
        guide.setText(R.string.ws_video_summary_example);
        guide.setOnClickListener(v -> SimpleWebFragment.open(this, AgreementUrls.VIDEO_RECORD_EXAMPLE));
        TextView start = findView(R.id.start_action);
        start.setText(R.string.ws_video_summary_start);
        start.setOnClickListener(v -> startFragment(WSVideoRecordListFragment.class));
    }
}
