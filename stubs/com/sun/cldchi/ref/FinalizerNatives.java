/*
 * Stand-in for the VM's Finalizer: the JVM runs its pending finalizers.
 */
package com.sun.cldchi.ref;

final class FinalizerNatives {
    static void runFinalization() {
        System.runFinalization();
    }
}
