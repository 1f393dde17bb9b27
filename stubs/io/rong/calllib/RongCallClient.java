/*
 * Stand-in for RongCloud's call SDK (calllib), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.calllib;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import io.rong.imlib.RongIMClient;
import io.rong.server.RongCloudServer;

import java.util.UUID;

/**
 * One outgoing call at a time, rung through {@link RongCloudServer}; the far side answers,
 * rejects or hangs up there. The call screen hears of connection and end on the main thread.
 */
public final class RongCallClient {
    public interface CallListener {
        void onCallConnected(RongCallSession session);

        void onCallDisconnected(RongCallSession session, RongCallCommon.CallDisconnectedReason reason);
    }

    private static final RongCallClient INSTANCE = new RongCallClient();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private RongCallSession mSession;
    private CallListener mListener;

    public static RongCallClient getInstance() {
        return INSTANCE;
    }

    /** Null when a call is already on, the IM is not connected or no one is named. */
    public RongCallSession startCall(String targetId, CallListener listener) {
        if (mSession != null || TextUtils.isEmpty(targetId)
                || RongIMClient.getInstance().getCurrentConnectionStatus()
                != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
            return null;
        }
        mSession = new RongCallSession(UUID.randomUUID().toString(), targetId,
                RongIMClient.getInstance().getCurrentUserId());
        mListener = listener;
        RongCloudServer.ring(mSession);
        return mSession;
    }

    public RongCallSession getCallSession() {
        return mSession;
    }

    /** Ends the current call from this side; nothing when there is none. */
    public void hangUpCall() {
        if (mSession == null) return;
        end(mSession.getActiveTime() > 0 ? RongCallCommon.CallDisconnectedReason.HANGUP
                : RongCallCommon.CallDisconnectedReason.CANCEL);
    }

    /** Drops the current call without telling anyone (the server's reset). */
    public void clearCall() {
        mSession = null;
        mListener = null;
    }

    /** Server side: the called user answered. */
    public void onRemoteAccepted() {
        if (mSession == null || mSession.getActiveTime() > 0) return;
        final RongCallSession session = mSession;
        final CallListener listener = mListener;
        session.setActiveTime(SystemClock.elapsedRealtime());
        mHandler.post(() -> listener.onCallConnected(session));
    }

    /** Server side: the called user declined while it rang. */
    public void onRemoteRejected() {
        if (mSession == null || mSession.getActiveTime() > 0) return;
        end(RongCallCommon.CallDisconnectedReason.REMOTE_REJECT);
    }

    /** Server side: the called user hung up. */
    public void onRemoteHangUp() {
        if (mSession == null) return;
        end(RongCallCommon.CallDisconnectedReason.REMOTE_HANGUP);
    }

    private void end(final RongCallCommon.CallDisconnectedReason reason) {
        final RongCallSession session = mSession;
        final CallListener listener = mListener;
        mSession = null;
        mListener = null;
        RongCloudServer.callEnded(session);
        mHandler.post(() -> listener.onCallDisconnected(session, reason));
    }
}
