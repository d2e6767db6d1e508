/*
 * Wraps a native image handle created through the toolkit, and builds instances from encoded
 * bytes, streams, named resources, int pixel arrays or a region of another image under one of
 * eight transforms. Most factories first create an empty native image, hand it to the toolkit's
 * ImageConverter to fill (decode, copyWithTransform or setPixels), then read width, height and
 * transparency back with getState. If filling fails, the factory disposes the handle before
 * rethrowing, so the native resource is freed at once rather than at finalization. Mutable images
 * are drawn through Graphics, and getHandle(true) calls sync on the toolkit before returning a
 * mutable image's handle.
 */
package javax.microedition.lcdui;

import com.galrara.lcdjava.lang.ObjectExtensions;
import com.galrara.lcdjava.lang.SystemExtensions;
import com.galrara.midp.runtime.MIDletExecutor;
import com.galrara.util.NativeError;

import java.io.IOException;
import java.io.InputStream;

public class Image
{
    Toolkit iToolkit;
    /**
     * Native image handle. Zero means released: dispose sets it to zero and skips the release when
     * it is already zero, so repeated calls do nothing.
     */
    int iHandle;
    /**
     * Width and height start as the constructor arguments and are overwritten by getState after
     * decode, copyWithTransform or setRGB; decoded images are built at 0 x 0 until decode
     * succeeds.
     */
    private int iWidth;
    private int iHeight;
    private boolean iMutable;
    /**
     * Set only by getState, so it stays false for blank mutable images from createImage(int, int).
     */
    private boolean iTransparency;

    /**
     * Immutable 0 x 0 placeholder that decode fills in afterwards.
     */
    private Image()
    {
        this(false);
    }

    private Image(boolean aMutable)
    {
        this(aMutable, 0, 0);
    }
    
    private Image(boolean aMutable, int aWidth, int aHeight)
    {
        // Registered before the native create, so registeredFinalize, which calls dispose, covers
        // this object once its handle exists.
        ObjectExtensions.registerForFinalization(this);
        
        iToolkit = Toolkit.getToolkit();
        iHandle = NativeError.check(
                _create(
                        iToolkit.getHandle(),
                        aMutable,
                        aWidth,
                        aHeight));

        iWidth = aWidth;
        iHeight = aHeight;
        iMutable = aMutable;

        // Force garbage collection and finalization so that native resources are released early
        System.gc();
        // Runs on every construction, including decode placeholders, so each new image pays for a
        // collection.
        SystemExtensions.runFinalization();
    }

    public static Image createImage(byte[] aData, int aOffset, int aLength)
    {
        // space is computed before aOffset is checked; e.g. length 10, offset 4, aLength 7 gives
        // space 6 < 7 and throws.
        int space = aData.length - aOffset;
        if (aOffset < 0 || space < aLength || aLength < 0)
            throw new ArrayIndexOutOfBoundsException();

        Image image = new Image();

        try
        {
            image.decode(aData, aOffset, aLength);
            return image;
        }
        catch (Throwable t)
        {
            image.dispose();

            if (t instanceof OutOfMemoryError)
                throw (OutOfMemoryError) t;

            throw new IllegalArgumentException("bad image format");
        }
    }

    public static Image createImage(Image aImage)
    {
        // Full-size copy with no transform, so an immutable source comes back as the same instance
        // through the shortcut below.
        return createImage(aImage, 0, 0, aImage.getWidth(), aImage.getHeight(), 0);
    }

    public static Image createImage(Image aImage, int aX, int aY, int aWidth,
            int aHeight, int aTransform)
    {
        int width = aImage.getWidth();
        int height = aImage.getHeight();

        if (aWidth <= 0 || aHeight <= 0)
            throw new IllegalArgumentException("invalid width or height");

        // The rectangle is end-exclusive: for width 100, aX 90 and aWidth 10 give sx2 100 and
        // pass, aWidth 11 gives 101 and fails; sx2 < 0 catches int overflow of aX + aWidth.
        int sx1 = aX;
        int sx2 = sx1 + aWidth;
        int sy1 = aY;
        int sy2 = sy1 + aHeight;

        final boolean xRangeError = sx1 < 0 || sx1 >= width || sx2 < 0 || sx2 > width;
        final boolean yRangeError = sy1 < 0 || sy1 >= height || sy2 < 0 || sy2 > height;

        if (xRangeError || yRangeError)
        {
            StringBuffer info = new StringBuffer();
            info.append("args=(").append(aX).append(',').append(aY).append(',')
                .append(aWidth).append(',').append(aHeight).append(')');
            info.append(", rect=(").append(sx1).append(',').append(sy1).append(',').append(sx2)
                .append(',').append(sy2).append(')');
            info.append(", image width=").append(width).append(",height=").append(height);
            throw new IllegalArgumentException("createImage: Exceeding bounds of source image: " + info);
        }

        // Transforms are numbered 0 to 7; 0 leaves the pixels unchanged.
        if (aTransform < 0 || aTransform > 7)
            throw new IllegalArgumentException("invalid transform");

        // An immutable source with the same size and no transform is shared instead of copied; a
        // mutable source is always copied.
        if (!aImage.isMutable() && aWidth == width && aHeight == height && aTransform == 0)
            return aImage;

        // getState after the copy replaces aWidth and aHeight with the size the native side
        // reports.
        Image image = new Image(false, aWidth, aHeight);

        try
        {
            // Passes the end corners sx2 and sy2, which reach the native call as x2 and y2.
            image.copyWithTransform(aImage, sx1, sy1, sx2, sy2, aTransform);
            return image;
        }
        catch (RuntimeException e)
        {
            image.dispose();
            throw e;
        }
    }

    public static Image createImage(InputStream aStream) throws IOException
    {
        if (null == aStream)
            throw new NullPointerException();

        return createImageFromStream(aStream);
    }

    public static Image createImage(int aWidth, int aHeight)
    {
        if (aWidth <= 0 || aHeight <= 0)
            throw new IllegalArgumentException();

        // Mutable and blank; no getState call, so the size comes straight from the arguments.
        return new Image(true, aWidth, aHeight);
    }

    public static Image createImage(String aName) throws IOException
    {
        if (aName == null)
            throw new NullPointerException();

        // Resources are looked up through the running MIDlet; a missing one yields null and
        // becomes IOException below.
        InputStream stream = MIDletExecutor.getCurrentMIDlet().getResourceAsStream(aName);

        if (stream == null)
            throw new IOException();

        Image image = null;

        try
        {
            image = createImageFromStream(stream);
        }
        finally
        {
            // Closed whether decoding succeeds or throws.
            stream.close();
        }

        return image;
    }

    public static Image createRGBImage(int[] aRgb, int aWidth, int aHeight,
            boolean aProcessAlpha)
    {
        // Checked before the size, so a short array reports ArrayIndexOutOfBoundsException first;
        // 3 x 4 needs at least 12 ints.
        if (aRgb.length < (aWidth * aHeight))
            throw new ArrayIndexOutOfBoundsException();

        if (aWidth <= 0 || aHeight <= 0)
            throw new IllegalArgumentException();

        Image image = new Image(false, aWidth, aHeight);

        try
        {
            image.setRGB(aRgb, aWidth, aHeight, aProcessAlpha);
            return image;
        }
        catch (RuntimeException re)
        {
            image.dispose();
            throw re;
        }
        catch (OutOfMemoryError oom)
        {
            image.dispose();
            throw oom;
        }
    }

    private static Image createImageFromStream(InputStream aStream) throws IOException
    {
        // The whole stream is read into memory before decoding.
        final int blocksize = 4096;
        int bytesRead = 0;
        byte[] buffer = new byte[blocksize];
        int length = 0;

        // The buffer is grown whenever it becomes full, so each read is offered at least one free
        // byte and cannot return 0 forever.
        while ((bytesRead = aStream.read(buffer, length, buffer.length - length)) != -1)
        {
            length += bytesRead;

            // Grow the buffer if necessary
            if (length == buffer.length)
            {
                // Grows by one block; a 5000-byte stream fills 4096, grows to 8192, reads the
                // remaining 904, then sees -1.
                byte[] b = new byte[buffer.length + blocksize];
                System.arraycopy(buffer, 0, b, 0, length);
                buffer = b;
            }
        }

        Image image = new Image();

        try
        {
            image.decode(buffer, 0, length);
            return image;
        }
        catch (OutOfMemoryError oom)
        {
            // OutOfMemoryError passes through; any other decode failure is reported as
            // IOException. Either way the native handle is freed first.
            image.dispose();
            throw oom;
        }
        catch (Throwable t)
        {
            image.dispose();
            throw new IOException();
        }
    }

    public void getRGB(int[] aRgbData, int aOffset, int aScanLength, int aX, int aY, int aWidth, int aHeight)
    {
        // Empty regions return before aRgbData is touched, so even a null array passes here.
        if (aWidth <= 0 || aHeight <= 0)
            return;

        int limit = aRgbData.length - 1;
        int start;
        int end;

        // start and end are the lowest and highest indexes written; offset 0, scan 10, width 4,
        // height 3 gives end 0 + 20 + 3 = 23.
        if (aScanLength > 0)
        {
            start = aOffset;
            end = aOffset + aScanLength * (aHeight - 1) + aWidth - 1;
        }
        else
        {
            // With a negative scan, rows run toward lower indexes, so the last row sets start:
            // offset 20, scan -10, width 4, height 3 gives start 0, end 23; a zero scan also lands
            // here and is rejected below.
            end = aOffset + (aWidth - 1);
            start = aOffset + (aScanLength * (aHeight - 1));
        }

        if (start < 0 || start > limit || end < 0 || end > limit)
        {
            StringBuffer info = new StringBuffer();
            info.append("destination range exceeds bounds of pixel buffer");
            info.append(" start=").append(start).append(" end=").append(end);
            info.append(" offset=").append(aOffset);
            info.append(" length=").append(aRgbData.length);
            info.append(" scanlen=").append(aScanLength);
            info.append(" width=").append(aWidth).append(" height=").append(aHeight);
            throw new ArrayIndexOutOfBoundsException(info.toString());
        }

        final int width = iWidth;
        final int height = iHeight;
        final int sx1 = aX;
        final int sx2 = sx1 + aWidth;
        final int sy1 = aY;
        final int sy2 = sy1 + aHeight;

        // Same end-exclusive source-rectangle test as in createImage.
        final boolean xRangeError = sx1 < 0 || sx1 >= width || sx2 < 0 || sx2 > width;
        final boolean yRangeError = sy1 < 0 || sy1 >= height || sy2 < 0 || sy2 > height;

        if (xRangeError || yRangeError)
        {
            StringBuffer info = new StringBuffer();
            info.append("args=(").append(aX).append(',').append(aY).append(',')
                .append(aWidth).append(',').append(aHeight).append(')');
            info.append(", rect=(").append(sx1).append(',').append(sy1).append(',').append(sx2)
                .append(',').append(sy2).append(')');
            info.append(", image width=").append(width).append(",height=").append(height);
            throw new IllegalArgumentException("getRGB: Exceeding bounds of source image: " + info);
        }

        // Checked after both bounds tests, so a bad buffer range is reported before a bad
        // scanlength.
        if (Math.abs(aScanLength) < aWidth)
            throw new IllegalArgumentException("abs(Scanlength) should be >= width");

        iToolkit.getImageConverter().getPixels(
                this,
                aRgbData,
                aOffset,
                aScanLength,
                aX,
                aY,
                aWidth,
                aHeight);
    }

    public Graphics getGraphics()
    {
        // Only mutable images can be drawn on; each call returns a new Graphics on the unsynced
        // handle.
        if (!isMutable())
            throw new IllegalStateException();

        return new Graphics(
                iToolkit,
                this,
                getHandle(false),
                iWidth,
                iHeight);
    }

    public int getWidth()
    {
        return iWidth;
    }

    public int getHeight()
    {
        return iHeight;
    }

    public boolean isMutable()
    {
        return iMutable;
    }

    final boolean hasTransparency()
    {
        return iTransparency;
    }

    /**
     * Only mutable images are given a Graphics by getGraphics, so only they are synced when aSync
     * is true.
     */
    final int getHandle(boolean aSync)
    {
        if (aSync && isMutable())
            iToolkit.sync();

        return iHandle;
    }

    private void dispose()
    {
        if (iHandle != 0)
        {
            iToolkit.disposeObject(iHandle);
            iHandle = 0;
        }
    }

    void registeredFinalize()
    {
        dispose();
    }

    private void decode(
            byte[] aEncodedImage,
            int aOffset,
            int aLength)
    {
        iToolkit.getImageConverter().decode(
                this,
                aEncodedImage,
                aOffset,
                aLength);

        // Reads the decoded size and transparency, replacing the 0 x 0 set by the constructor.
        getState();
    }

    private void copyWithTransform(
            Image aSource,
            int aX,
            int aY,
            int aWidth,
            int aHeight,
            int aTransform)
    {
        iToolkit.getImageConverter().copyWithTransform(
                this,
                aSource,
                aX,
                aY,
                aWidth,
                aHeight,
                aTransform);

        getState();
    }

    private void setRGB(int[] aArray, int aWidth, int aHeight,boolean aAlpha)
    {
        iToolkit.getImageConverter().setPixels(
                this,
                aArray,
                aWidth,
                aHeight,
                aAlpha);

        getState();
    }

    private void getState()
    {
        // Filled natively as width, height and a transparency flag, nonzero meaning true.
        int[] state = new int[3];

        NativeError.check(
                _getState(
                        iToolkit.getHandle(),
                        iHandle,
                        state));

        iWidth = state[0];
        iHeight = state[1];
        iTransparency = (state[2] != 0);
    }

    /**
     * The result is passed to NativeError.check in the constructor before being stored as the
     * handle.
     */
    private static native int _create(int aToolkitHandle,
            boolean aMutable,
            int aWidth,
            int aHeight);

    private static native int _getState(
                                int aToolkitHandle,
                                int aImageHandle,
                                int[] aState);
}
