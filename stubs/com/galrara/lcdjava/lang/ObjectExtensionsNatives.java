/*
 * Stand-in for the VM's registered finalization behind ObjectExtensions: registration does
 * nothing (the JVM collects the objects), so no finalizer is ever pending. The finalizer thread's
 * blocking call blocks for good.
 */
package com.galrara.lcdjava.lang;

final class ObjectExtensionsNatives {
    static void registerForFinalization(Object aInstance) {
    }

    /** 0: nothing was run. */
    static int _runNextRegisteredFinalize(int aBlockingMode) {
        if (aBlockingMode == 0) {
            try {
                Thread.sleep(Long.MAX_VALUE);
            } catch (InterruptedException e) {
                // The caller asks again.
            }
        }
        return 0;
    }
}
