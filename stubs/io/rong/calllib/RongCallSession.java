/*
 * Stand-in for RongCloud's call SDK (calllib), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.calllib;

/** One call: who is called, by whom, and since when it is connected (0 while ringing). */
public class RongCallSession {
    private final String callId;
    private final String targetId;
    private final String callerUserId;
    private long activeTime;

    public RongCallSession(String callId, String targetId, String callerUserId) {
        this.callId = callId;
        this.targetId = targetId;
        this.callerUserId = callerUserId;
    }

    public String getCallId() {
        return callId;
    }

    public String getTargetId() {
        return targetId;
    }

    /** SystemClock.elapsedRealtime() when the call was answered, 0 before. */
    public long getActiveTime() {
        return activeTime;
    }

    void setActiveTime(long activeTime) {
        this.activeTime = activeTime;
    }
}
