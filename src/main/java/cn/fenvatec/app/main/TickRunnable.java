/*
 * Updates the countdown label on the UI thread with the count read when it runs. If that count is
 * already zero, it ends the countdown itself, stopping the timer and posting TickResetRunnable.
 */
package cn.fenvatec.app.main;

import cn.yl.beijing.xijingid.R;

public class TickRunnable implements Runnable {
    public final CountdownTask countdownTask;
    public TickRunnable(CountdownTask countdownTask) {
        this.countdownTask = countdownTask;
    }
    @Override
    public void run() {
        LoginActivity activity = countdownTask.activity;
        // Example: posted at count 1 and run after the decrement, it sees 0 here.
        if (activity.mCountDownCount == 0) {
            activity.mIsCountingDown = false;
            if (activity.mCountdownTimer != null) {
                activity.mCountdownTimer.cancel();
                activity.mCountdownTimer = null;
            }
            countdownTask.view.post(new TickResetRunnable(this));
        } else {
            countdownTask.view.setText(
                    activity.getString(R.string.get_code_changed, activity.mCountDownCount));
        }
    }
}
