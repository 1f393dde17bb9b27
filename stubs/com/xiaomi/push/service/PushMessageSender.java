// Stand-in for the Xiaomi push SDK (not served by any registry here): sends a message container
// as one packet to its package.
package com.xiaomi.push.service;

import com.xiaomi.push.ga;
import com.xiaomi.push.if_;

public final class PushMessageSender {

    private PushMessageSender() {
    }

    public static void send(XMPushService service, if_ message) throws ga {
        PushPacketSender.sendPacket(service, PushPacketSender.buildPacket(message.b(), message.a_5()));
    }
}
