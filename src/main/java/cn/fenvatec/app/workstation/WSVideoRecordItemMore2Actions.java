package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

/**
 * Menu at the bottom of the screen for a finished video: appeal (it reads "查看申诉" once
 * "HasAppealContent") and withdraw, whose label follows "RecallState" (the withdraw status).
 */
public class WSVideoRecordItemMore2Actions extends WSVideoRecordItemMoreActions {

    public void setOnRecallClick(Runnable action) {
        onRecallClick = action;
    }

    @Override
    public void setupEntries(View view, Bundle args) {
        view.findViewById(R.id.play_action).setVisibility(View.GONE);
        view.findViewById(R.id.delete_action).setVisibility(View.GONE);
        String state = args.getString("RecallState", "0");
        ((TextView) view.findViewById(R.id.recall_action)).setText("1".equals(state) || "2".equals(state)
                ? R.string.ws_vr_more_recall_pending : R.string.ws_vr_more_recall);
    }
}
