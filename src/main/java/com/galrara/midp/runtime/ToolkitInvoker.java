package com.galrara.midp.runtime;

import javax.microedition.midlet.MIDlet;

/**
 * This class is intended to be used by the runtime in order to 
 * facilitate support-level operations requested to the UI toolkit. 
 * This is needed because the interaction between the runtime and 
 * the toolkit is implementation dependent and cannot be guaranteed
 * outside the invoker scope, which itself will change per UI toolkit.<p>
 * 
 * To set the current invoker a call should be made to the protected
 * static method <code>setInvoker</code>, this allows separating 
 * availability and use.<p>
 * 
 * The current invoker is obtained through the static method
 * <code>getToolkitInvoker</code>.
 * 
 */
public abstract class ToolkitInvoker {

    /**
     * The invoker instance.
     */
    private static ToolkitInvoker sInvoker;

    /**
     * Method to be used by subclasses to indicate the current invoker,
     * since the use of this function will change the target toolkit
     * internal dependent classes this should be restricted to a trusted
     * domain in order to prevent unwanted invoker replacing.
     * 
     * @param aInvoker The new invoker.
     */
    protected static void setInvoker(ToolkitInvoker aInvoker) {
        // The last call wins. Passing null clears the invoker, and the next getToolkitInvoker call
        // tries to load the toolkit class again.
        sInvoker = aInvoker;
    }

    /**
     * Method to be used by the runtime in order to get the invoker which
     * will be used both to invoke MIDlet related operations coming from
     * the runtime into the UI toolkit, as to retrieve UI related events.
     * If no invoker is set yet, the toolkit class is loaded so that it
     * can register one.
     * 
     * @return ToolkitInvoker instance. Could be <code>null</code>.
     */
    public static ToolkitInvoker getToolkitInvoker() {
        // Class.forName initializes the named class and runs its static initializers. sInvoker
        // becomes non-null only if that initialization calls setInvoker. Otherwise null is
        // returned.
        if (sInvoker == null) {
            try {
                Class.forName("javax.microedition.lcdui.Toolkit");
            } catch(ClassNotFoundException x) {
                throw new Error("Failed to load the toolkit class: "+ x);
            }
        }
        return sInvoker;
    }

    public abstract void startToolkit(MIDlet aMIDlet);
    
    public abstract void invokeDestroy(MIDletInstance aMIDlet);

    public abstract Object getToolkit();

    public abstract Object getToolkit(MIDletInstance aMIDlet);

    public abstract int toolkitGetHandle(Object aToolkit);

    public abstract void toolkitDisposeObject(Object aToolkit, int aHandle);

    public abstract void toolkitSync(Object aToolkit);

    public abstract void bringToFront(MIDletInstance aMIDlet);

    public abstract int imageGetHandle(Object aImage);

    public abstract boolean imageIsMutable(Object aImage);

    public abstract boolean imageHasTransparency(Object aImage);

    public abstract void canvasSuppressKeyEvents(Object aCanvas);

    public abstract int canvasGetKeyStates(Object aCanvas);

    public abstract int canvasGetHandle(Object aCanvas);

    public abstract Object canvasCreateGraphics(Object aCanvas);

    public abstract void canvasRenderGraphics(Object aCanvas, Object graphics);

    public abstract void canvasFlushGraphics(Object aCanvas, int x, int y, int width, int height);

    public abstract int graphicsGetHandle(Object aGraphics);

    public abstract int createSprite(Object aImage,
                                     int x, int y);

    public abstract void drawSprite(Object aDestination,
                                    int aOperation,
                                    int aChecksum,
                                    int aClipWidth, int aClipHeight);

    public abstract int createTiledLayer(
        int aColumns, int aRows, Object aImage,
        int aTileWidth, int aTileHeight);

    public abstract void drawTiledLayer(
        Object aDestination, int aOperation, int aChecksum, int aClipWidth);

   /**
    * The bufferWrite overloads share the same leading item, ABId and future id parameters and
    * differ only in their trailing int arguments. The argument count alone selects the variant.
    */
   public abstract void bufferWrite(Object aItem,
                                     int aABId,
                                     int aFutureId,
                                     int aLength);

    public abstract void bufferWrite(Object aItem,
                                     int aABId,
                                     int aFutureId,
                                     int aOffset,
                                     int aLength);

    public abstract void bufferWrite(Object aItem,
                                     int aABId,
                                     int aFutureId,
                                     int aLabel,
                                     int aTag,
                                     int aLength);

    public abstract void bufferWrite(Object aTextBox,
                                     int aABId,
                                     int aFutureId,
                                     int aBufferSize,
                                     int aCursorPosition,
                                     int aLength,
                                     int aOffset);
    
    public abstract int getUIEventServerHandle();
    
    public abstract int itemGetHandle(Object aItem);
    
    /**
     * An observer added here is taken off again with removeObserver on the same observable.
     */
    public abstract void addObserver(Object aObservable, ToolkitObserver aObserver);
    
    public abstract void removeObserver(Object aObservable, ToolkitObserver aObserver);
    
    public abstract int getDisplayableHandle(Object aDisplayable);
    
    public abstract int getItemHandle(Object aItem);
    
    public abstract int getImageHandle(Object aImage);
    
    public abstract int getGraphicsHandle(Object aGraphics);
}
