/*
 * Stand-in for the phone's display facts (javax.microedition.lcdui.Device): the number of
 * colours is the setting kvm.colors, pointer input the setting kvm.pointer (there is no window
 * to take it by default); keys repeat.
 */
package javax.microedition.lcdui;

final class DeviceNatives {
    static int _numColors(Device aDevice, int aToolkitHandle) {
        return Integer.parseInt(System.getProperty("kvm.colors", "65536").trim());
    }

    static boolean _isColor(Device aDevice, int aToolkitHandle) {
        return true;
    }

    static boolean _hasPointerEvents(Device aDevice, int aToolkitHandle) {
        return Boolean.parseBoolean(System.getProperty("kvm.pointer", "false"));
    }

    static boolean _hasPointerMotionEvents(Device aDevice, int aToolkitHandle) {
        return _hasPointerEvents(aDevice, aToolkitHandle);
    }

    static boolean _hasRepeatEvents(Device aDevice, int aToolkitHandle) {
        return true;
    }
}
