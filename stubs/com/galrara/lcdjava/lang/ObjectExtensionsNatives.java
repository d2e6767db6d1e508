/*
 * Stand-in for the KVM's finalization service: registration does nothing (handles are freed by
 * explicit close or at exit), so nothing is ever pending.
 */
package com.galrara.lcdjava.lang;

final class ObjectExtensionsNatives {
    private static final Object sNever = new Object();

    static void registerForFinalization(Object aInstance) {
    }

    /** Nothing is pending: the non-blocking call returns 0, the blocking one waits for good. */
    static int _runNextRegisteredFinalize(int aBlockingMode) {
        if (aBlockingMode != 0) {
            return 0;
        }
        synchronized (sNever) {
            for (;;) {
                try {
                    sNever.wait();
                } catch (InterruptedException e) {
                    return 0;
                }
            }
        }
    }
}
