/*
 * Action for the tip dialog that CheckCallback shows: if the check result flags the time, it first
 * asks the server to extend the record's time, then opens the helper for that record.
 */
package unnamed;

import cn.fenvatec.app.result.VideoRecordCheckResult;

public class TimeTipRunnable implements Runnable {
    private final CheckCallback callback;
    private final VideoRecordCheckResult result;

    public TimeTipRunnable(CheckCallback callback, VideoRecordCheckResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        if (result.isTimeShow()) {
            callback.holder.expandTime(callback.data.getId());
        }
        callback.holder.openHelper(callback.data.getId(), callback.data.getTitle(), callback.data.getAnswerId());
    }
}
