package cn.fenvatec.app.main;

import cn.yl.beijing.xijingid.R;

public class RegisterTickRunnable implements Runnable {
    public final RegisterCountdownTask task;

    public RegisterTickRunnable(RegisterCountdownTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // Reads countdown when it runs on the UI thread, after the timer thread may have
        // decremented it, so zero or below is checked again here.
        if (task.fragment.countdown <= 0) {
            task.fragment.counting = false;
            if (task.fragment.timer != null) {
                task.fragment.timer.cancel();
                task.fragment.timer = null;
            }

            task.view.post(new ResetButtonFromTickRunnable(this));
        } else {
            task.view.setText(task.fragment.getResString(R.string.get_code_changed, task.fragment.countdown));
        }
    }
}
