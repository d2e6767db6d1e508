/*
 * Stand-in for the phone's drawing (javax.microedition.lcdui.Graphics): Java2D into the
 * BufferedImage of the target image (ImageNatives), with the Graphics' clip, translation,
 * ARGB colour and stroke. Sources are copied out before the target is drawn.
 */
package javax.microedition.lcdui;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

final class GraphicsNatives {
    private static final BasicStroke DOTTED = new BasicStroke(1, BasicStroke.CAP_BUTT,
            BasicStroke.JOIN_MITER, 10, new float[] {1, 1}, 0);

    static void _drawLine(Graphics aSelf, int aX1, int aY1, int aX2, int aY2) {
        draw(aSelf, g -> g.drawLine(aX1, aY1, aX2, aY2));
    }

    static void _rect(Graphics aSelf, int aX, int aY, int aWidth, int aHeight, int aArcWidth,
            int aArcHeight, boolean aFill) {
        draw(aSelf, g -> {
            if (aFill) g.fillRoundRect(aX, aY, aWidth, aHeight, aArcWidth, aArcHeight);
            else g.drawRoundRect(aX, aY, aWidth, aHeight, aArcWidth, aArcHeight);
        });
    }

    static void _arc(Graphics aSelf, int aX, int aY, int aWidth, int aHeight, int aStartAngle,
            int aArcAngle, boolean aFill) {
        draw(aSelf, g -> {
            if (aFill) g.fillArc(aX, aY, aWidth, aHeight, aStartAngle, aArcAngle);
            else g.drawArc(aX, aY, aWidth, aHeight, aStartAngle, aArcAngle);
        });
    }

    static void _polygon(Graphics aSelf, int[] aXPoints, int[] aYPoints, int aCount, boolean aFill) {
        draw(aSelf, g -> {
            if (aFill) g.fillPolygon(aXPoints, aYPoints, aCount);
            else g.drawPolygon(aXPoints, aYPoints, aCount);
        });
    }

    static void _drawRegion(Graphics aSelf, int aSource, int aX, int aY, int aWidth, int aHeight,
            int aTransform, int aXDest, int aYDest) {
        ImageNatives.Picture source = ImageNatives.picture(aSelf.iToolkit.getHandle(), aSource);
        BufferedImage region;
        synchronized (source) {
            region = ImageNatives.region(source.iImage, aX, aY, aWidth, aHeight, aTransform);
        }
        draw(aSelf, g -> g.drawImage(region, aXDest, aYDest, null));
    }

    /** Pixel (c, r) is aRgb[aOffset + r * aScan + c]; opaque unless aAlpha. */
    static void _drawRGB(Graphics aSelf, int[] aRgb, int aOffset, int aScan, int aX, int aY,
            int aWidth, int aHeight, boolean aAlpha, int aTransform) {
        BufferedImage pixels = new BufferedImage(aWidth, aHeight, BufferedImage.TYPE_INT_ARGB);
        for (int r = 0; r < aHeight; r++) {
            for (int c = 0; c < aWidth; c++) {
                int pixel = aRgb[aOffset + r * aScan + c];
                pixels.setRGB(c, r, aAlpha ? pixel : pixel | 0xFF000000);
            }
        }
        BufferedImage region = ImageNatives.region(pixels, 0, 0, aWidth, aHeight, aTransform);
        draw(aSelf, g -> g.drawImage(region, aX, aY, null));
    }

    /** Source and destination are in translated coordinates; pixels are copied, not blended. */
    static void _copyArea(Graphics aSelf, int aX, int aY, int aWidth, int aHeight, int aXDest,
            int aYDest) {
        draw(aSelf, g -> {
            BufferedImage region = ImageNatives.region(
                    ImageNatives.picture(aSelf.iToolkit.getHandle(), aSelf.iImageHandle).iImage,
                    aX + aSelf.iTranslateX, aY + aSelf.iTranslateY, aWidth, aHeight, 0);
            g.setComposite(AlphaComposite.Src);
            g.drawImage(region, aXDest, aYDest, null);
        });
    }

    private static void draw(Graphics aSelf, Consumer<Graphics2D> aDrawing) {
        ImageNatives.Picture target = ImageNatives.picture(aSelf.iToolkit.getHandle(), aSelf.iImageHandle);
        synchronized (target) {
            Graphics2D g = target.iImage.createGraphics();
            try {
                g.clipRect(aSelf.iClipX, aSelf.iClipY, aSelf.iClipWidth, aSelf.iClipHeight);
                g.translate(aSelf.iTranslateX, aSelf.iTranslateY);
                g.setColor(new Color(aSelf.iColor, true));
                if (aSelf.iStrokeStyle == Graphics.DOTTED) g.setStroke(DOTTED);
                aDrawing.accept(g);
            } finally {
                g.dispose();
            }
        }
    }
}
