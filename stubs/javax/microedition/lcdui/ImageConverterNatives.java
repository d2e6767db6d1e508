/*
 * Stand-in for the phone's image converter (javax.microedition.lcdui.ImageConverter): decodes
 * with javax.imageio (PNG, JPEG, GIF, BMP), copies regions with the eight transforms and moves
 * ARGB pixels in and out of the images of ImageNatives. Each request is done at once and
 * completes the converter's AsyncCall before the native returns 0.
 */
package javax.microedition.lcdui;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;
import java.util.function.IntSupplier;

import javax.imageio.ImageIO;

final class ImageConverterNatives {
    private static final int KErrNotFound = -1;
    private static final int KErrNoMemory = -4;
    private static final int KErrCorrupt = -20;

    static int _create(ImageConverter aSelf, int aToolkitHandle, AsyncCall aStatus) {
        return ToolkitNatives.objects(aToolkitHandle).add(aStatus);
    }

    static int _decode(ImageConverter aSelf, int aToolkitHandle, int aConverter, int aImage,
            int aBuffer) {
        return run(aToolkitHandle, aConverter, () -> {
            ImageNatives.Picture target = ImageNatives.picture(aToolkitHandle, aImage);
            ByteBuffer data = DescriptorNatives.buffer(aBuffer);
            if (target == null || data == null) return KErrNotFound;
            BufferedImage image;
            try {
                image = ImageIO.read(new ByteArrayInputStream(data.array()));
            } catch (IOException | RuntimeException e) {
                image = null;
            }
            if (image == null) return KErrCorrupt;
            set(target, ImageNatives.argb(image));
            return 0;
        });
    }

    /** The region [aX1, aX2) x [aY1, aY2) of the source, transformed, becomes the target. */
    static int _copyTransform(ImageConverter aSelf, int aToolkitHandle, int aConverter,
            int aTarget, int aSource, int aX1, int aY1, int aX2, int aY2, int aTransform) {
        return run(aToolkitHandle, aConverter, () -> {
            ImageNatives.Picture target = ImageNatives.picture(aToolkitHandle, aTarget);
            ImageNatives.Picture source = ImageNatives.picture(aToolkitHandle, aSource);
            if (target == null || source == null) return KErrNotFound;
            BufferedImage copy;
            synchronized (source) {
                copy = ImageNatives.region(source.iImage, aX1, aY1, aX2 - aX1, aY2 - aY1, aTransform);
            }
            set(target, copy);
            return 0;
        });
    }

    /** Row-major ARGB pixels; opaque unless aAlpha. */
    static int _setPixels(ImageConverter aSelf, int aToolkitHandle, int aConverter, int aTarget,
            int aBuffer, int aWidth, int aHeight, boolean aAlpha) {
        return run(aToolkitHandle, aConverter, () -> {
            ImageNatives.Picture target = ImageNatives.picture(aToolkitHandle, aTarget);
            ByteBuffer data = DescriptorNatives.buffer(aBuffer);
            if (target == null || data == null) return KErrNotFound;
            int[] pixels = new int[aWidth * aHeight];
            data.asIntBuffer().get(0, pixels);
            if (!aAlpha) {
                for (int i = 0; i < pixels.length; i++) pixels[i] |= 0xFF000000;
            }
            BufferedImage image = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_ARGB);
            image.setRGB(0, 0, aWidth, aHeight, pixels, 0, aWidth);
            set(target, image);
            return 0;
        });
    }

    /** Pixel (aX + c, aY + r) of the source goes to int r * aScan + c of the buffer. */
    static int _getPixels(ImageConverter aSelf, int aToolkitHandle, int aConverter, int aSource,
            int aBuffer, int aScan, int aX, int aY, int aWidth, int aHeight) {
        return run(aToolkitHandle, aConverter, () -> {
            ImageNatives.Picture source = ImageNatives.picture(aToolkitHandle, aSource);
            ByteBuffer data = DescriptorNatives.buffer(aBuffer);
            if (source == null || data == null) return KErrNotFound;
            int[] row = new int[aWidth];
            IntBuffer ints = data.asIntBuffer();
            synchronized (source) {
                for (int r = 0; r < aHeight; r++) {
                    source.iImage.getRGB(aX, aY + r, aWidth, 1, row, 0, aWidth);
                    ints.put(r * aScan, row);
                }
            }
            return 0;
        });
    }

    private static void set(ImageNatives.Picture aPicture, BufferedImage aImage) {
        synchronized (aPicture) {
            aPicture.iImage = aImage;
        }
    }

    /** Does a request and completes the converter's AsyncCall with its status. */
    private static int run(int aToolkitHandle, int aConverter, IntSupplier aRequest) {
        AsyncCall status = (AsyncCall) ToolkitNatives.objects(aToolkitHandle).get(aConverter);
        if (status == null) return KErrNotFound;
        int result;
        try {
            result = aRequest.getAsInt();
        } catch (OutOfMemoryError e) {
            result = KErrNoMemory;
        }
        status.complete(result);
        return 0;
    }
}
