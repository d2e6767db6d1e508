/*
 * Stand-in for the phone's UI toolkit and screen: there is no window here; each MIDlet's
 * toolkit gets a handle, and bringing one to the front is logged.
 */
package javax.microedition.lcdui;

import java.util.concurrent.atomic.AtomicInteger;

final class ToolkitNatives {
    private static final AtomicInteger sNextHandle = new AtomicInteger(1);

    static int _create() {
        return sNextHandle.getAndIncrement();
    }

    static void _destroy(int aHandle) {
    }

    static void _bringToFront(int aHandle) {
        System.err.println("[screen] toolkit " + aHandle + " to the front");
    }
}
