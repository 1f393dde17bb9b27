// Stand-in for the Xiaomi push SDK (not served by any registry here): builds the ack for a received
// message container.
package com.xiaomi.push.service;

import com.xiaomi.push.if_;

public final class PushMessageHelper {

    private PushMessageHelper() {
    }

    /** An ack addressed to the same package, carrying the received message's id. */
    public static if_ buildAckMessage(XMPushService service, if_ received) {
        return new if_("ack_message", received.b(), received.a_4().id);
    }
}
