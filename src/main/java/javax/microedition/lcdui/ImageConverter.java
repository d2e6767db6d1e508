/*
 * Runs decoding, transformed copies, pixel writes and pixel reads as native requests on one
 * converter handle. Each operation copies Java data into a native Descriptor when it needs one.
 * Under the toolkit lock it calls checkClosed, fetches image handles and calls a private helper.
 * Under the iStatus lock, the helper makes the native call, then calls request and waitForRequest
 * on the shared AsyncCall, passing each result to NativeError.check. Descriptors are disposed in
 * finally blocks. close, also reached from registeredFinalize, releases the handle, after which
 * every operation throws.
 */
package javax.microedition.lcdui;

import com.galrara.lcdjava.lang.ObjectExtensions;
import com.galrara.util.NativeError;

class ImageConverter
{
    /**
     * Bytes per ARGB pixel, used to size Descriptor buffers.
     */
    private final static int SIZE_OF_INT = 4;

    // Fields
    private Toolkit iToolkit;
    /**
     * Shared by all operations; locking on it keeps one request and its wait paired at a time.
     */
    private AsyncCall iStatus;
    /**
     * Zero after close; checkClosed tests for this.
     */
    private int iHandle;

    // Constructor
    ImageConverter(Toolkit toolkit)
    {
        ObjectExtensions.registerForFinalization(this);
        iToolkit = toolkit;
        iStatus = new AsyncCall();
        iHandle = _create(toolkit.getHandle(), iStatus);
    }

    // Methods

    final void decode(
            Image image,
            byte[] encoded,
            int offset,
            int length)
    {
        // Sized in bytes to the encoded length and filled from encoded[offset..offset+length).
        Descriptor buffer = new Descriptor(length);

        try
        {
            buffer.set(encoded, offset, length);

            // checkClosed and the native call run inside one toolkit lock.
            synchronized(iToolkit)
            {
                checkClosed();
                Decode(
                        image.getHandle(false),
                        buffer.getHandle());
            } 
        }
        finally
        {
            buffer.dispose();
        }
    }

    private void Decode(int image, int buffer)
    {
        synchronized(iStatus)
        {
            NativeError.check(
                    _decode(
                            iToolkit.getHandle(),
                            iHandle,
                            image,
                            buffer));
            iStatus.request();
            NativeError.check(iStatus.waitForRequest());
        }
    }

    final void copyWithTransform(
            Image target,
            Image source,
            int x1,
            int y1,
            int x2,
            int y2,
            int transform)
    {
        synchronized(iToolkit)
        {
            checkClosed();
            int targetHandle = target.getHandle(false);
            // The source is read, so it is fetched with a sync when it is mutable.
            int sourceHandle = source.getHandle(true);
            Transform(targetHandle, sourceHandle, x1, y1, x2, y2, transform);
        }
    }

    private void Transform(
            int target,
            int source,
            int x1,
            int y1,
            int x2,
            int y2,
            int transform)
    {
        synchronized(iStatus)
        {
            NativeError.check(_copyTransform(
                            iToolkit.getHandle(),
                            iHandle,
                            target,
                            source,
                            x1,
                            y1,
                            x2,
                            y2,
                            transform));
            iStatus.request();
            NativeError.check(iStatus.waitForRequest());
        }
    }

    final void setPixels(Image target,
            int[] array,
            int width,
            int height,
            boolean hasAlpha)
    {
        // One int per pixel; 3 x 2 pixels need 24 bytes.
        Descriptor buffer = new Descriptor(width * height * SIZE_OF_INT);

        try
        {
            // Pixels are taken packed from index 0, row after row, with no scan gap.
            buffer.set(array, 0, width * height);

            synchronized(iToolkit)
            {
                checkClosed();
                int targetHandle = target.getHandle(false);
                int bufferHandle = buffer.getHandle();
                SetPixels(targetHandle, bufferHandle, width, height, hasAlpha);
            }
        }
        finally
        {
            buffer.dispose();
        }

    }

    private void SetPixels(
            int target,
            int buffer,
            int width,
            int height,
            boolean hasAlpha)
    {
        synchronized(iStatus)
        {
            NativeError.check(_setPixels(
                    iToolkit.getHandle(),
                    iHandle,
                    target,
                    buffer,
                    width,
                    height,
                    hasAlpha));
            iStatus.request();
            NativeError.check(iStatus.waitForRequest());
        }
    }

    final void getPixels(
            Image source,
            int[] array,
            int offset,
            int scanlength,
            int x,
            int y,
            int width,
            int height)
    {
        // The native side packs the rows (scan = width); they are spread out here, row by row,
        // so a negative or wide scanlength works and the ints between rows are left alone.
        int length = width * height;
        Descriptor buffer = new Descriptor(length * SIZE_OF_INT);

        try
        {
            synchronized(iToolkit)
            {
                checkClosed();
                int sourceHandle = source.getHandle(true);
                int bufferHandle = buffer.getHandle();
                // width is passed as the scan, so the native side writes the rows packed.
                GetPixels(sourceHandle, bufferHandle, width, x, y, width, height);
            }
            int[] pixels = new int[length];
            buffer.get(pixels, 0, length);
            // Rows are spread out by scanlength: offset 20, scan -10, width 4, height 3 writes row
            // 0 to 20..23, row 1 to 10..13, row 2 to 0..3.
            for (int row = 0; row < height; row++)
            {
                System.arraycopy(pixels, row * width, array, offset + row * scanlength, width);
            }
        }
        finally
        {
            buffer.dispose();
        }
    }

    private void GetPixels(int source, int buffer, int scan, int x, int y, int width, int height)
    {
        synchronized(iStatus)
        {
            NativeError.check(_getPixels(
                    iToolkit.getHandle(),
                    iHandle,
                    source,
                    buffer,
                    scan,
                    x,
                    y,
                    width,
                    height));
            iStatus.request();
            NativeError.check(iStatus.waitForRequest());
        }
    }

    /**
     * Called by each public operation inside its toolkit lock before any handle is used.
     */
    private final void checkClosed()
    {
        if (0 == iHandle)
            throw new RuntimeException("ImageConverter already destroyed");
    }

    final void registeredFinalize()
    {
        close();
    }

    /**
     * Synchronized on this converter, so close calls do not interleave with one another; handle
     * zero means already closed.
     */
    final synchronized void close()
    {
        if (0 != iHandle)
        {
            iToolkit.disposeObject(iHandle);
            iHandle = 0;
        }
    }

    private native int _create(int aToolkitHandle, AsyncCall aStatus);
    private native int _decode(int aToolkitHandle, int aConverterHandle, int aImage, int aBuffer);
    private native int _copyTransform(int aToolkitHandle, int aConverterHandle, int aTarget, int aSource, int aX1, int aY1, int aX2, int aY2, int aTransform);
    private native int _setPixels(int aToolkitHandle, int aConverterHandle, int aTarget, int aBuffer, int aWidth, int aHeight, boolean aAlpha);
    private native int _getPixels(int aToolkitHandle, int aConverterHandle, int aSource, int aBuffer, int aScan, int aX, int aY, int aWidth, int aHeight);
}
