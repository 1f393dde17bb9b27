// Stand-in for the Xiaomi push SDK (not served by any registry here): builds packets and puts them
// on the push service's send queue.
package com.xiaomi.push.service;

import com.xiaomi.push.ga;

public final class PushPacketSender {

    /** One packet for the push server: the package it belongs to and its bytes. */
    public static final class Packet {
        public final String packageName;
        public final byte[] payload;

        Packet(String packageName, byte[] payload) {
            this.packageName = packageName;
            this.payload = payload;
        }
    }

    private PushPacketSender() {
    }

    public static Packet buildPacket(String packageName, byte[] payload) {
        return new Packet(packageName, payload);
    }

    public static void sendPacket(XMPushService service, Packet packet) throws ga {
        service.send(packet);
    }

    public static void sendMessage(XMPushService service, String packageName, byte[] payload) throws ga {
        sendPacket(service, buildPacket(packageName, payload));
    }
}
