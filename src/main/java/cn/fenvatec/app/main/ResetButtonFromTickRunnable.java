/*
 * Posted by the tick runnable when it finds the countdown at or below zero. It restores the
 * get_code label and enables the button only if the fragment's phone is non-empty.
 */
package cn.fenvatec.app.main;

import cn.yl.beijing.xijingid.R;

public class ResetButtonFromTickRunnable implements Runnable {
    public final RegisterTickRunnable tickRunnable;

    public ResetButtonFromTickRunnable(RegisterTickRunnable tickRunnable) {
        this.tickRunnable = tickRunnable;
    }

    @Override
    public void run() {
        tickRunnable.task.view.setText(R.string.get_code);
        tickRunnable.task.view.setEnabled(tickRunnable.task.fragment.phone.length() > 0);
    }
}
