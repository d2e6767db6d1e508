/*
 * Holds permission name strings as constants; the private constructor prevents instances.
 * PUSH_REGISTRY, REGISTER_CONNECTION and REGISTER_ALARM share one value, so they cannot be told
 * apart by value.
 */
package com.galrara.midp.runtime;

public final class Permission {
    /*
     * Standard permission names
     */
    public static final String HTTP_PERMISSION     = "javax.microedition.io.HttpConnection";
    public final static String HTTPS               = "javax.microedition.io.HttpsConnection";
    public final static String PUSH_REGISTRY       = "javax.microedition.io.PushRegistry";
    public final static String REGISTER_CONNECTION = "javax.microedition.io.PushRegistry";
    public final static String REGISTER_ALARM      = "javax.microedition.io.PushRegistry";

    private Permission() {}
}
