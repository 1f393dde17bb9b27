/*
 * Stand-in for RongCloud's call SDK (calllib), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.calllib;

public class RongCallCommon {
    public enum CallDisconnectedReason {
        /** This side ended the call before it was answered. */
        CANCEL,
        /** This side ended the connected call. */
        HANGUP,
        REMOTE_REJECT,
        REMOTE_HANGUP
    }
}
