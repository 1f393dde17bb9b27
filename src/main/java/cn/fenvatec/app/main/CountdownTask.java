/*
 * Runs once a second on the Timer thread. Each run posts a label update or a reset to the view's
 * thread and lowers the activity's shared count; at zero it stops the timer.
 */
package cn.fenvatec.app.main;

import android.widget.TextView;

import java.util.TimerTask;

public class CountdownTask extends TimerTask {
    public final TextView view;
    public final LoginActivity activity;

    public CountdownTask(LoginActivity activity, TextView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void run() {
        if (activity.mCountDownCount == 0) {
            activity.mIsCountingDown = false;
            if (activity.mCountdownTimer != null) {
                activity.mCountdownTimer.cancel();
                activity.mCountdownTimer = null;
            }
            view.post(new ResetCodeRunnable(this));
        } else {
            view.post(new TickRunnable(this));
        }
        // This runs after posting, so a queued TickRunnable may already see the lowered count.
        activity.mCountDownCount --;
    }
}
