/*
 * Stand-in for RongCloud's call SDK (calllib), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.calllib.message;

import io.rong.calllib.RongCallCommon;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

/** The record of an ended call, kept in the conversation: how it ended and how long it lasted. */
@MessageTag("RC:CallSummary")
public class CallSTerminateMessage extends MessageContent {
    private final RongCallCommon.CallDisconnectedReason reason;
    private final long duration;

    /** duration: connected seconds. */
    public CallSTerminateMessage(RongCallCommon.CallDisconnectedReason reason, long duration) {
        this.reason = reason;
        this.duration = duration;
    }

    public RongCallCommon.CallDisconnectedReason getReason() {
        return reason;
    }

    public long getDuration() {
        return duration;
    }
}
