/*
 * Stand-in for RongCloud's push SDK (push), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.push;

/** Who carries a push: the IM server itself, or the phone maker's push service. */
public enum PushType {
    RONG, HUAWEI, XIAOMI, OPPO
}
