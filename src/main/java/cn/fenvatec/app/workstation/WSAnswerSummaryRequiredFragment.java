package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.fenvatec.app.result.AnswerSummaryResult;
import cn.yl.beijing.xijingid.R;

/**
 * Start page of voice answering while required questions are due: how many there are and what
 * they pay; the way leads to the required list.
 */
public class WSAnswerSummaryRequiredFragment extends WSAnswerSummaryFragment {

    @Override
    public void onContentViewCreated(View view, Bundle savedInstanceState) {
        super.onContentViewCreated(view, savedInstanceState);
        setToolbarTitle(R.string.ws_str_64);
    }

    @Override
    public String getSummaryType() {
        return "2";
    }

    @Override
    public void onStartClick() {
        startFragment(WSQuestionListRequiredFragment.class);
        finish();
    }

    @Override
    public void showSummary(AnswerSummaryResult result) {
        if (result.getRequiredVoiceNum().length() == 0) return;
        this.<TextView>findView(R.id.summary_text).setText(getResString(R.string.ws_summary_required_text,
                result.getRequiredVoiceNum(), result.getRequiredAmount()));
    }
}
