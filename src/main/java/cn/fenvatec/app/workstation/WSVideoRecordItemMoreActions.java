/*
 * Bottom sheet of actions for one recorded video. The caller sets the Runnables before the sheet's
 * view is built, because onCreateView reads the fields once and hands each one to bind. The
 * arguments Bundle decides the appeal entry's label and whether that entry shows. Every entry,
 * cancel included, dismisses the sheet first and then runs its action if one was set.
 */
package cn.fenvatec.app.workstation;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

import unnamed.BaseDialogFragment;

/**
 * Menu at the bottom of the screen for a video to record again: play it, appeal (when
 * "Appealable"; it reads "查看申诉" once "HasAppealContent") and delete. Each entry closes the menu,
 * then runs its action.
 */
public class WSVideoRecordItemMoreActions extends BaseDialogFragment {
    /**
     * These fields are read only when onCreateView runs; setting one after the view exists leaves
     * the listener already bound unchanged.
     */
    public Runnable onPlayClick;
    public Runnable onAppealClick;
    public Runnable onDeleteClick;
    public Runnable onRecallClick;

    public void setOnPlayClick(Runnable action) {
        onPlayClick = action;
    }

    public void setOnAppealClick(Runnable action) {
        onAppealClick = action;
    }

    public void setOnDeleteClick(Runnable action) {
        onDeleteClick = action;
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_vr_more_actions, container, false);
        // A missing arguments Bundle is treated as empty, so both flags read false: the label is
        // the plain appeal text and the appeal entry is hidden.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        bind(view, R.id.play_action, onPlayClick);
        bind(view, R.id.appeal_action, onAppealClick);
        bind(view, R.id.delete_action, onDeleteClick);
        bind(view, R.id.recall_action, onRecallClick);
        bind(view, R.id.cancel, null);
        ((TextView) view.findViewById(R.id.appeal_action)).setText(args.getBoolean("HasAppealContent")
                ? R.string.ws_vr_more_appeal_view : R.string.ws_vr_more_appeal);
        setupEntries(view, args);
        return view;
    }

    /** Which entries show. */
    public void setupEntries(View view, Bundle args) {
        // Subclasses can override this to change what shows. Here the recall entry is always
        // hidden, and appeal shows only when "Appealable" is true.
        view.findViewById(R.id.recall_action).setVisibility(View.GONE);
        view.findViewById(R.id.appeal_action).setVisibility(args.getBoolean("Appealable") ? View.VISIBLE : View.GONE);
    }

    /**
     * Dismissing with state loss allowed means a tap after the activity saved its state does not
     * throw; the action runs after that. A null action, as for cancel, only closes the sheet.
     */
    public final void bind(View view, int id, final Runnable action) {
        view.findViewById(id).setOnClickListener(v -> {
            dismissAllowingStateLoss();
            if (action != null) action.run();
        });
    }
}
