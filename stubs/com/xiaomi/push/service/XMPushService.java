// Stand-in for the Xiaomi push SDK (not served by any registry here): its push Service, reduced to
// what the push jobs use. Jobs put packets on an in-memory send queue; no server connection is made.
// The names i (the job base), a(), b() and r() are the SDK's own short names that the callers use.
package com.xiaomi.push.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.xiaomi.push.ga;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class XMPushService extends Service {

    /** A job the service runs; the int is the job's type. */
    public abstract static class i {
        public final int type;

        public i(int type) {
            this.type = type;
        }

        /** What the job does, for the log. */
        public abstract String a();

        /** Runs the job. */
        public abstract void b();
    }

    /** Packets waiting to go to the push server, oldest first. */
    public final Queue<PushPacketSender.Packet> sendQueue = new ConcurrentLinkedQueue<>();
    private volatile boolean connected = true;
    public volatile int disconnectReason;
    public volatile Exception disconnectError;

    void send(PushPacketSender.Packet packet) throws ga {
        if (!connected) {
            throw new ga("push connection is closed");
        }
        sendQueue.add(packet);
    }

    /** Closes the push connection for the given reason; queued packets are dropped. */
    public void r(int reason, Exception error) {
        connected = false;
        disconnectReason = reason;
        disconnectError = error;
        sendQueue.clear();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
