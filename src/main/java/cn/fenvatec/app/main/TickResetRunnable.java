/*
 * Performs the same reset when TickRunnable finds the count at zero: default label, enabled only
 * if the mobile field is non-empty.
 */
package cn.fenvatec.app.main;

import cn.yl.beijing.xijingid.R;

public class TickResetRunnable implements Runnable {
    public final TickRunnable tickRunnable;
    public TickResetRunnable(TickRunnable tickRunnable) {
        this.tickRunnable = tickRunnable;
    }
    @Override
    public void run() {
        tickRunnable.countdownTask.view.setText(R.string.get_code);
        tickRunnable.countdownTask.view.setEnabled(tickRunnable.countdownTask.activity.mMobile.length() > 0);
    }
}
