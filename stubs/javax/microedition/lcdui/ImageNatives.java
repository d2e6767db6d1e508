/*
 * Stand-in for the phone's image store (javax.microedition.lcdui.Image): each image is a
 * BufferedImage (ARGB, not premultiplied) in its toolkit's table of native objects. Mutable
 * images start opaque white. Headless: no window is ever opened.
 */
package javax.microedition.lcdui;

import java.awt.image.BufferedImage;
import java.util.Arrays;

final class ImageNatives {
    static {
        System.setProperty("java.awt.headless", "true");
    }

    /** One image; decode, copies and pixel uploads replace its pixels. Null while 0 x 0. */
    static final class Picture {
        BufferedImage iImage;
    }

    static int _create(int aToolkitHandle, boolean aMutable, int aWidth, int aHeight) {
        Picture picture = new Picture();
        try {
            if (aWidth > 0 && aHeight > 0) {
                picture.iImage = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_ARGB);
                if (aMutable) {
                    int[] white = new int[aWidth * aHeight];
                    Arrays.fill(white, 0xFFFFFFFF);
                    picture.iImage.setRGB(0, 0, aWidth, aHeight, white, 0, aWidth);
                }
            }
        } catch (OutOfMemoryError e) {
            return -4;
        }
        return ToolkitNatives.objects(aToolkitHandle).add(picture);
    }

    /** {width, height, 1 if some pixel is not opaque}. */
    static int _getState(int aToolkitHandle, int aImageHandle, int[] aState) {
        Picture picture = picture(aToolkitHandle, aImageHandle);
        if (picture == null) return -1;
        synchronized (picture) {
            BufferedImage image = picture.iImage;
            aState[0] = aState[1] = aState[2] = 0;
            if (image != null) {
                aState[0] = image.getWidth();
                aState[1] = image.getHeight();
                for (int pixel : image.getRGB(0, 0, aState[0], aState[1], null, 0, aState[0])) {
                    if (pixel >>> 24 != 0xFF) {
                        aState[2] = 1;
                        break;
                    }
                }
            }
        }
        return 0;
    }

    static Picture picture(int aToolkitHandle, int aImageHandle) {
        return (Picture) ToolkitNatives.objects(aToolkitHandle).get(aImageHandle);
    }

    /** A copy of any image as ARGB, not premultiplied. */
    static BufferedImage argb(BufferedImage aImage) {
        int w = aImage.getWidth();
        int h = aImage.getHeight();
        BufferedImage copy = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        copy.setRGB(0, 0, w, h, aImage.getRGB(0, 0, w, h, null, 0, w), 0, w);
        return copy;
    }

    /**
     * The region [aX, aX + aWidth) x [aY, aY + aHeight) of aImage under one of the eight region
     * transforms (javax.microedition.lcdui.game.Sprite: 0 NONE, 1 MIRROR_ROT180, 2 MIRROR,
     * 3 ROT180, 4 MIRROR_ROT270, 5 ROT90, 6 ROT270, 7 MIRROR_ROT90; rotations clockwise).
     */
    static BufferedImage region(BufferedImage aImage, int aX, int aY, int aWidth, int aHeight,
            int aTransform) {
        int w = aWidth;
        int h = aHeight;
        boolean turned = aTransform >= 4;
        BufferedImage out = new BufferedImage(turned ? h : w, turned ? w : h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int dx;
                int dy;
                switch (aTransform) {
                case 1: dx = x; dy = h - 1 - y; break;
                case 2: dx = w - 1 - x; dy = y; break;
                case 3: dx = w - 1 - x; dy = h - 1 - y; break;
                case 4: dx = y; dy = x; break;
                case 5: dx = h - 1 - y; dy = x; break;
                case 6: dx = y; dy = w - 1 - x; break;
                case 7: dx = h - 1 - y; dy = w - 1 - x; break;
                default: dx = x; dy = y; break;
                }
                out.setRGB(dx, dy, aImage.getRGB(aX + x, aY + y));
            }
        }
        return out;
    }
}
