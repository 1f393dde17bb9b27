/*
 * Stand-in for RongCloud's IM SDK (imlib), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.imlib.model;

/**
 * Body of a message. Each kind the app sends or shows is a subclass marked with
 * {@link io.rong.imlib.MessageTag} and registered through RongIM.registerMessageType.
 */
public abstract class MessageContent {
}
