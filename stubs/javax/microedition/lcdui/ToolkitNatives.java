/*
 * Stand-in for the phone's UI toolkit and screen: there is no window here; each MIDlet's
 * toolkit gets a handle and a table of its native objects (images, image converters, items),
 * and bringing one to the front is logged. The screen's size is the setting kvm.screen.
 */
package javax.microedition.lcdui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import kvm.Handles;

final class ToolkitNatives {
    private static final AtomicInteger sNextHandle = new AtomicInteger(1);
    private static final Map<Integer, Handles<Object>> sObjects = new ConcurrentHashMap<>();

    static int _create() {
        int handle = sNextHandle.getAndIncrement();
        sObjects.put(handle, new Handles<>());
        return handle;
    }

    static void _destroy(int aHandle) {
        sObjects.remove(aHandle);
    }

    static void _bringToFront(int aHandle) {
        System.err.println("[screen] toolkit " + aHandle + " to the front");
    }

    static void _disposeObject(int aHandle, int aObjectHandle) {
        objects(aHandle).remove(aObjectHandle);
    }

    /** kvm.screen is WIDTHxHEIGHT, 240x320 by default. */
    static void _getScreenSize(int aHandle, int[] aSize) {
        String[] size = System.getProperty("kvm.screen", "240x320").split("x");
        aSize[0] = Integer.parseInt(size[0].trim());
        aSize[1] = Integer.parseInt(size[1].trim());
    }

    /** The native objects of a toolkit; an empty table once the toolkit is destroyed. */
    static Handles<Object> objects(int aHandle) {
        Handles<Object> objects = sObjects.get(aHandle);
        return (objects != null) ? objects : new Handles<>();
    }
}
