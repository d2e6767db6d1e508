package javax.microedition.lcdui;

import com.galrara.midp.runtime.MIDletExecutor;
import com.galrara.midp.runtime.MIDletInstance;
import com.galrara.midp.runtime.ToolkitObserver;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The UI toolkit of one running MIDlet: its native handle and the observers told of its end.
 * Loading this class installs the toolkit invoker.
 */
final class Toolkit {
    /** The toolkits of the running MIDlets, by MIDletInstance. */
    private static Hashtable sToolkits = new Hashtable();

    private int iHandle;
    private boolean iClosed;
    private Vector iObservers = new Vector();
    private ImageConverter iImageConverter;
    private Device iDevice;

    static {
        ToolkitInvoker.createInvoker();
        DirectGraphicsInvoker.createInvoker();
    }

    private Toolkit() {
        iHandle = _create();
        int[] size = new int[2];
        _getScreenSize(iHandle, size);
        iDevice = new Device(this, size[0], size[1]);
    }

    /**
     * The toolkit of the current MIDlet, or null if no MIDlet is current or it has none.
     */
    static Toolkit getToolkit() {
        MIDletInstance midlet = MIDletExecutor.getCurrentMIDlet();
        return (midlet != null) ? getToolkit(midlet) : null;
    }

    static Toolkit getToolkit(MIDletInstance aMIDlet) {
        return (Toolkit) sToolkits.get(aMIDlet);
    }

    /**
     * Makes the toolkit of the current MIDlet, once.
     */
    static synchronized void start() {
        MIDletInstance midlet = MIDletExecutor.getCurrentMIDlet();
        if (midlet != null && sToolkits.get(midlet) == null) {
            sToolkits.put(midlet, new Toolkit());
        }
    }

    /**
     * Tells the observers of the MIDlet's toolkit that it ends, then closes it.
     */
    static void destroy(MIDletInstance aMIDlet) {
        Toolkit toolkit = (Toolkit) sToolkits.remove(aMIDlet);
        if (toolkit == null) return;

        Vector observers;
        synchronized (toolkit.iObservers) {
            observers = (Vector) toolkit.iObservers.clone();
        }
        for (int i = 0; i < observers.size(); i++) {
            try {
                ((ToolkitObserver) observers.elementAt(i)).destroyNotify();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        synchronized (toolkit) {
            toolkit.iClosed = true;
            if (toolkit.iImageConverter != null) toolkit.iImageConverter.close();
            _destroy(toolkit.iHandle);
        }
    }

    int getHandle() {
        return iHandle;
    }

    boolean isClosed() {
        return iClosed;
    }

    Vector getObservers() {
        return iObservers;
    }

    /**
     * The facts of the screen, read once when the toolkit was made.
     */
    Device getDevice() {
        return iDevice;
    }

    /**
     * The toolkit's one image converter, made on first use.
     */
    synchronized ImageConverter getImageConverter() {
        if (iImageConverter == null) iImageConverter = new ImageConverter(this);
        return iImageConverter;
    }

    /**
     * Frees a native object of this toolkit (an image or an image converter) by its handle.
     */
    void disposeObject(int aHandle) {
        _disposeObject(iHandle, aHandle);
    }

    /**
     * Drawing is done when each call returns, so nothing is pending.
     */
    void sync() {
    }

    void bringToFront() {
        _bringToFront(iHandle);
    }

    private static native int _create();

    private static native void _destroy(int aHandle);

    private static native void _bringToFront(int aHandle);

    private static native void _disposeObject(int aHandle, int aObjectHandle);

    private static native void _getScreenSize(int aHandle, int[] aSize);
}
