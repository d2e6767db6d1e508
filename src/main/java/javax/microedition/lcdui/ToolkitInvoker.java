/*
 * Adapts the runtime's abstract invoker to this toolkit: each method casts the Object it is given
 * to Toolkit, Image, Item or Graphics, then forwards to it or reads its handle field.
 * createInvoker, called from Toolkit's static initializer, registers one instance through
 * setInvoker. Lifecycle calls go through Toolkit's static map keyed by MIDletInstance. Observers
 * go either to a toolkit's own list or, when no toolkit is given, to sObservers. The canvas,
 * sprite, tiled-layer, buffer, event-server and displayable members all throw
 * UnsupportedOperationException.
 */
package javax.microedition.lcdui;

import com.galrara.midp.runtime.MIDletInstance;
import com.galrara.midp.runtime.ToolkitObserver;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * The runtime's way into this toolkit. Installed when Toolkit is loaded.
 */
final class ToolkitInvoker extends com.galrara.midp.runtime.ToolkitInvoker {
    /** Observers added without a toolkit. */
    private static Vector sObservers = new Vector();

    static void createInvoker() {
        setInvoker(new ToolkitInvoker());
    }

    public void startToolkit(MIDlet aMIDlet) {
        // aMIDlet is not used: Toolkit.start makes the toolkit of whichever MIDlet the executor
        // reports as current, and does nothing if that MIDlet already has one.
        Toolkit.start();
    }

    public void invokeDestroy(MIDletInstance aMIDlet) {
        Toolkit.destroy(aMIDlet);
    }

    public Object getToolkit() {
        return Toolkit.getToolkit();
    }

    public Object getToolkit(MIDletInstance aMIDlet) {
        return Toolkit.getToolkit(aMIDlet);
    }

    public int toolkitGetHandle(Object aToolkit) {
        // Returns 0 for a null toolkit instead of throwing.
        return (aToolkit != null) ? ((Toolkit) aToolkit).getHandle() : 0;
    }

    /**
     * No null check here, unlike the handle and sync methods, so a null toolkit throws
     * NullPointerException.
     */
    public void toolkitDisposeObject(Object aToolkit, int aHandle) {
        ((Toolkit) aToolkit).disposeObject(aHandle);
    }

    public void toolkitSync(Object aToolkit) {
        // Only null is guarded; the call reaches Toolkit.sync, whose body is empty.
        if (aToolkit != null) ((Toolkit) aToolkit).sync();
    }

    public void bringToFront(MIDletInstance aMIDlet) {
        Toolkit toolkit = Toolkit.getToolkit(aMIDlet);
        // A MIDlet without a toolkit is ignored.
        if (toolkit != null) toolkit.bringToFront();
    }

    public void addObserver(Object aObservable, ToolkitObserver aObserver) {
        // Observers added with a null observable go to sObservers, which Toolkit.destroy does not
        // read; that method tells only the toolkit's own list.
        Vector observers = (aObservable != null) ? ((Toolkit) aObservable).getObservers() : sObservers;
        observers.addElement(aObserver);
    }

    public void removeObserver(Object aObservable, ToolkitObserver aObserver) {
        // Removes from both lists, so the observer goes whichever list it was added to;
        // removeElement ignores an observer that is not present.
        if (aObservable != null) ((Toolkit) aObservable).getObservers().removeElement(aObserver);
        sObservers.removeElement(aObserver);
    }

    public int imageGetHandle(Object aImage) {
        return ((Image) aImage).getHandle(true);
    }

    public int getImageHandle(Object aImage) {
        // getImageHandle, getItemHandle and getGraphicsHandle only delegate to the method just
        // above each of them.
        return imageGetHandle(aImage);
    }

    public boolean imageIsMutable(Object aImage) {
        return ((Image) aImage).isMutable();
    }

    public boolean imageHasTransparency(Object aImage) {
        return ((Image) aImage).hasTransparency();
    }

    public int itemGetHandle(Object aItem) {
        // Reads the field directly, so a value of 0 comes back before the subclass has made the
        // peer.
        return ((Item) aItem).iHandle;
    }

    public int getItemHandle(Object aItem) {
        return itemGetHandle(aItem);
    }

    /**
     * A Graphics draws into an image: its handle is the image's.
     */
    public int graphicsGetHandle(Object aGraphics) {
        return ((Graphics) aGraphics).iImageHandle;
    }

    public int getGraphicsHandle(Object aGraphics) {
        return graphicsGetHandle(aGraphics);
    }

    // No class of this toolkit serves the members below.

    public void canvasSuppressKeyEvents(Object aCanvas) {
        // Each method from here to the end throws, so a runtime call to any of them surfaces as
        // this exception at its caller.
        throw new UnsupportedOperationException();
    }

    public int canvasGetKeyStates(Object aCanvas) {
        throw new UnsupportedOperationException();
    }

    public int canvasGetHandle(Object aCanvas) {
        throw new UnsupportedOperationException();
    }

    public Object canvasCreateGraphics(Object aCanvas) {
        throw new UnsupportedOperationException();
    }

    public void canvasRenderGraphics(Object aCanvas, Object aGraphics) {
        throw new UnsupportedOperationException();
    }

    public void canvasFlushGraphics(Object aCanvas, int aX, int aY, int aWidth, int aHeight) {
        throw new UnsupportedOperationException();
    }

    public int createSprite(Object aImage, int aX, int aY) {
        throw new UnsupportedOperationException();
    }

    public void drawSprite(Object aDestination, int aOperation, int aChecksum, int aClipWidth,
                           int aClipHeight) {
        throw new UnsupportedOperationException();
    }

    public int createTiledLayer(int aColumns, int aRows, Object aImage, int aTileWidth,
                                int aTileHeight) {
        throw new UnsupportedOperationException();
    }

    public void drawTiledLayer(Object aDestination, int aOperation, int aChecksum,
                               int aClipWidth) {
        throw new UnsupportedOperationException();
    }

    public void bufferWrite(Object aItem, int aABId, int aFutureId, int aLength) {
        throw new UnsupportedOperationException();
    }

    public void bufferWrite(Object aItem, int aABId, int aFutureId, int aOffset, int aLength) {
        throw new UnsupportedOperationException();
    }

    public void bufferWrite(Object aItem, int aABId, int aFutureId, int aLabel, int aTag,
                            int aLength) {
        throw new UnsupportedOperationException();
    }

    public void bufferWrite(Object aTextBox, int aABId, int aFutureId, int aBufferSize,
                            int aCursorPosition, int aLength, int aOffset) {
        throw new UnsupportedOperationException();
    }

    public int getUIEventServerHandle() {
        throw new UnsupportedOperationException();
    }

    public int getDisplayableHandle(Object aDisplayable) {
        throw new UnsupportedOperationException();
    }
}
