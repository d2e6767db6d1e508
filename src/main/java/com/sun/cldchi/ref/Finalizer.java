/*
 * Holds one static native method, runFinalization, with no Java body.
 */
package com.sun.cldchi.ref;

public final class Finalizer {

    public static native void runFinalization();

}
