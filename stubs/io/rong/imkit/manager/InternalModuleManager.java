/*
 * Stand-in for RongCloud's IM kit (imkit), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.imkit.manager;

import io.rong.calllib.message.CallSTerminateMessage;
import io.rong.imlib.RongIMClient;

/** The kit's built-in modules (the call module); they load once the app's main screen is up. */
public class InternalModuleManager {
    private static final InternalModuleManager INSTANCE = new InternalModuleManager();

    public static InternalModuleManager getInstance() {
        return INSTANCE;
    }

    /** The call module's message type is known from here on. */
    public void onLoaded() {
        RongIMClient.getInstance().registerMessageType(CallSTerminateMessage.class);
    }
}
