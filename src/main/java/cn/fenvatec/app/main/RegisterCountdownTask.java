/*
 * Runs on the timer thread once per second. Above zero it posts a label update; at zero it cancels
 * the fragment's timer, clears counting and posts a button reset.
 */
package cn.fenvatec.app.main;

import android.widget.TextView;

import java.util.TimerTask;

public class RegisterCountdownTask extends TimerTask {
    public final RegisterCommitFragment fragment;
    public final TextView view;

    public RegisterCountdownTask(RegisterCommitFragment fragment, TextView view) {
        this.fragment = fragment;
        this.view = view;
    }

    @Override
    public void run() {
        // The decrement comes after this check, so a countdown of 120 gives 120 tick runs before
        // the zero run, and countdown ends at -1.
        if (fragment.countdown == 0) {
            fragment.counting = false;
            if (fragment.timer != null) {
                fragment.timer.cancel();
                fragment.timer = null;
            }
            view.post(new ResetButtonRunnable(this));
        } else {
            view.post(new RegisterTickRunnable(this));
        }

        fragment.countdown--;
    }
}
