/*
 * Posted when the countdown task reaches zero. It restores the get_code label and enables the
 * button only if the fragment has a non-empty phone.
 */
package cn.fenvatec.app.main;

import cn.yl.beijing.xijingid.R;

public class ResetButtonRunnable implements Runnable {
    public final RegisterCountdownTask task;

    public ResetButtonRunnable(RegisterCountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.view.setText(R.string.get_code);
        task.view.setEnabled(task.fragment.phone.length() > 0);
    }
}
