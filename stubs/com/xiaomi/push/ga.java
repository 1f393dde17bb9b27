// Stand-in for the Xiaomi push SDK (not served by any registry here): com.xiaomi.push.ga, the
// SDK's exception for a packet that can't be sent over the push connection.
package com.xiaomi.push;

public class ga extends Exception {

    public ga(String message) {
        super(message);
    }
}
