/*
 * Stand-in for RongCloud's IM SDK (imlib), written for this project from how the app calls it;
 * it is not the vendor's code. The README lists it.
 */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The object name of a message content class. The conversation screen's input bar sends its text
 * as the registered class named {@link #TEXT}, built with its (String) constructor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    String TEXT = "RC:TxtMsg";

    String value();
}
