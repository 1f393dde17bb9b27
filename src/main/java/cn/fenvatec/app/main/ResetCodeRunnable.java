/*
 * Restores the send-code button on the UI thread after the countdown ends: default label, enabled
 * only while a mobile number is entered.
 */
package cn.fenvatec.app.main;

import cn.yl.beijing.xijingid.R;

public class ResetCodeRunnable implements Runnable {
    public final CountdownTask countdownTask;
    public ResetCodeRunnable(CountdownTask countdownTask) {
        this.countdownTask = countdownTask;
    }
    @Override
    public void run() {
        countdownTask.view.setText(R.string.get_code);
        countdownTask.view.setEnabled(countdownTask.activity.mMobile.length() > 0);
    }
}
