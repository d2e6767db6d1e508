/*
 * Stand-in for the phone's M3G engine: there is no renderer here, so no native M3G objects
 * exist; releasing one (with the toolkit it lived in) or the context is logged.
 */
package javax.microedition.m3g;

final class PlatformNatives {
    static void finalizeInterface(int aHandle) {
        System.err.println("[m3g] context " + aHandle + " destroyed");
    }

    static void _finalizeObject(int aToolkitHandle, int aHandle) {
        System.err.println("[m3g] object " + aHandle + " of toolkit " + aToolkitHandle + " released");
    }
}
