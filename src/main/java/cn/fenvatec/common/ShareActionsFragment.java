/*
 * Bottom share sheet with four slots held in one array. Callers fill the slots through the four
 * setters before the view is built, and onCreateView binds slot i to the i-th view id. Each tap
 * dismisses the sheet and then runs its slot's Runnable, if any; cancel only dismisses.
 */
package cn.fenvatec.common;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.yl.beijing.xijingid.R;

import unnamed.BaseDialogFragment;

/**
 * The share sheet of a web page: a title (argument "FrameTitle") over four share actions. Tapping
 * one closes the sheet and runs its action.
 */
public class ShareActionsFragment extends BaseDialogFragment {
    /**
     * Indexes 0 to 3 match the ids in onCreateView. An empty slot still gets a listener that just
     * closes the sheet.
     */
    public final Runnable[] actions = new Runnable[4];

    public void setFirstShareAction(Runnable action) {
        actions[0] = action;
    }

    public void setSecondShareAction(Runnable action) {
        actions[1] = action;
    }

    public void setThirdShareAction(Runnable action) {
        actions[2] = action;
    }

    public void setFourthShareAction(Runnable action) {
        actions[3] = action;
    }

    @Override
    public FrameLayout.LayoutParams getLayoutParams() {
        return new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.dialog_web_share_actions, container, false);
        String title = getArguments() == null ? null : getArguments().getString("FrameTitle");
        // A null or empty title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) ((TextView) view.findViewById(R.id.share_frame_title)).setText(title);
        int[] ids = {R.id.share_action_first, R.id.share_action_second, R.id.share_action_third, R.id.share_action_fourth};
        for (int i = 0; i < ids.length; i++) {
            // The action is copied into a local when the view is built, so a setter called
            // afterwards has no effect on this sheet.
            final Runnable action = actions[i];
            view.findViewById(ids[i]).setOnClickListener(v -> {
                dismissAllowingStateLoss();
                if (action != null) action.run();
            });
        }
        view.findViewById(R.id.cancel_action).setOnClickListener(v -> dismissAllowingStateLoss());
        return view;
    }
}
