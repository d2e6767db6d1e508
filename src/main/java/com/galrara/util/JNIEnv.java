package com.galrara.util;

/**
 * Holds only priority constants and defines no methods.
 */
public final class JNIEnv {

    /**
     * This priority is the overall priority for an application/event handler.
     */
    public static final int EVENT_PRIORITY = 0;

    /**
     * This priority is the additional priority for java asynchronous callbacks and asynchronous
     * notification threads.
     */
    public static final int NOTIFY_PRIORITY = 1;

}
