/*
 * Keeps the drawing state of one target image and passes each drawing call to a native method that
 * draws with it. Translation adds up across calls, and the clip is stored with the translation
 * already added, so the clip getters subtract it while clipRect and setClip add it. Public methods
 * check their arguments and drop empty shapes before any native runs. Image, region and copy calls
 * first move the given point by the anchor through anchorX and anchorY, which share checkAnchor.
 */
package javax.microedition.lcdui;

/**
 * Draws into a mutable image. The drawing state (translation, clip, colour and stroke) is kept
 * here; the natives draw with this state into the target's native image handle. The clip is held
 * in untranslated coordinates.
 */
public class Graphics
{
    /**
     * Anchor flags are separate bits, so a horizontal and a vertical position combine with OR, as
     * in TOP | LEFT, which is 20.
     */
    public static final int HCENTER = 1;
    public static final int VCENTER = 2;
    public static final int LEFT = 4;
    public static final int RIGHT = 8;
    public static final int TOP = 16;
    public static final int BOTTOM = 32;
    public static final int BASELINE = 64;
    public static final int SOLID = 0;
    public static final int DOTTED = 1;

    Toolkit iToolkit;
    Image iImage;
    int iImageHandle;
    /**
     * Size of the target, read only by copyArea to bound its source region.
     */
    private int iWidth;
    private int iHeight;
    int iTranslateX;
    int iTranslateY;
    // ARGB: setColor makes it opaque, DirectGraphics.setARGBColor may not.
    int iColor = 0xFF000000;
    int iClipX;
    int iClipY;
    int iClipWidth;
    int iClipHeight;
    int iStrokeStyle = SOLID;
    // Made on the first DirectUtils.getDirectGraphics of this Graphics.
    DirectGraphicsImpl iDirectGraphics;

    /**
     * Starts with the clip over the whole target at the origin, no translation, opaque black and a
     * solid stroke.
     */
    Graphics(Toolkit aToolkit, Image aTarget, int aImageHandle, int aWidth, int aHeight)
    {
        iToolkit = aToolkit;
        iImage = aTarget;
        iImageHandle = aImageHandle;
        iWidth = aWidth;
        iHeight = aHeight;
        iClipWidth = aWidth;
        iClipHeight = aHeight;
    }

    public void translate(int aX, int aY)
    {
        // Adds to the current translation rather than replacing it: translate(10, 0) twice gives
        // getTranslateX() 20. The stored clip does not move, so getClipX falls by the same amount.
        iTranslateX += aX;
        iTranslateY += aY;
    }

    public int getTranslateX()
    {
        return iTranslateX;
    }

    public int getTranslateY()
    {
        return iTranslateY;
    }

    public int getColor()
    {
        // Masks off the alpha byte, so a colour made partly transparent elsewhere still reads back
        // as plain RGB.
        return iColor & 0xFFFFFF;
    }

    public int getRedComponent()
    {
        return (iColor >> 16) & 0xFF;
    }

    public int getGreenComponent()
    {
        return (iColor >> 8) & 0xFF;
    }

    public int getBlueComponent()
    {
        return iColor & 0xFF;
    }

    public int getGrayScale()
    {
        // A grey set with setGrayScale comes back unchanged.
        return (getRedComponent() * 299 + getGreenComponent() * 587 + getBlueComponent() * 114) / 1000;
    }

    public void setColor(int aRed, int aGreen, int aBlue)
    {
        // ORing the three values sets the sign bit if any one is negative, so one compare catches
        // all negatives.
        if ((aRed | aGreen | aBlue) < 0 || aRed > 255 || aGreen > 255 || aBlue > 255)
            throw new IllegalArgumentException();
        setColor((aRed << 16) | (aGreen << 8) | aBlue);
    }

    public void setColor(int aRGB)
    {
        // Any bits in the top byte of aRGB are replaced by 0xFF: 0x12345678 is stored as
        // 0xFF345678.
        iColor = 0xFF000000 | aRGB;
    }

    public void setGrayScale(int aValue)
    {
        setColor(aValue, aValue, aValue);
    }

    public int getClipX()
    {
        return iClipX - iTranslateX;
    }

    public int getClipY()
    {
        return iClipY - iTranslateY;
    }

    public int getClipWidth()
    {
        return iClipWidth;
    }

    public int getClipHeight()
    {
        return iClipHeight;
    }

    public void clipRect(int aX, int aY, int aWidth, int aHeight)
    {
        // Intersects the clip with the given rectangle in untranslated coordinates. With clip (0,
        // 0, 100, 100), translation (10, 10) and clipRect(50, 50, 100, 100): x1 = 60, x2 =
        // min(100, 160) = 100, width 40. Disjoint rectangles leave a width or height of 0.
        int x1 = Math.max(iClipX, aX + iTranslateX);
        int y1 = Math.max(iClipY, aY + iTranslateY);
        int x2 = Math.min(iClipX + iClipWidth, aX + iTranslateX + aWidth);
        int y2 = Math.min(iClipY + iClipHeight, aY + iTranslateY + aHeight);
        iClipX = x1;
        iClipY = y1;
        iClipWidth = Math.max(0, x2 - x1);
        iClipHeight = Math.max(0, y2 - y1);
    }

    public void setClip(int aX, int aY, int aWidth, int aHeight)
    {
        // Replaces the clip outright, with no intersection with the old clip or the target;
        // negative sizes become 0.
        iClipX = aX + iTranslateX;
        iClipY = aY + iTranslateY;
        iClipWidth = Math.max(0, aWidth);
        iClipHeight = Math.max(0, aHeight);
    }

    public void setStrokeStyle(int aStyle)
    {
        if (aStyle != SOLID && aStyle != DOTTED)
            throw new IllegalArgumentException();
        iStrokeStyle = aStyle;
    }

    public int getStrokeStyle()
    {
        return iStrokeStyle;
    }

    public void drawLine(int aX1, int aY1, int aX2, int aY2)
    {
        _drawLine(aX1, aY1, aX2, aY2);
    }

    public void fillRect(int aX, int aY, int aWidth, int aHeight)
    {
        // Fills need a positive width and height; anything else draws nothing and throws nothing.
        if (aWidth > 0 && aHeight > 0)
            _rect(aX, aY, aWidth, aHeight, 0, 0, true);
    }

    public void drawRect(int aX, int aY, int aWidth, int aHeight)
    {
        // Outlines also accept a zero width or height; only negative sizes are dropped.
        if (aWidth >= 0 && aHeight >= 0)
            _rect(aX, aY, aWidth, aHeight, 0, 0, false);
    }

    public void fillRoundRect(int aX, int aY, int aWidth, int aHeight, int aArcWidth, int aArcHeight)
    {
        // Arc sizes are passed as absolute values, so a negative arc width acts like its positive.
        if (aWidth > 0 && aHeight > 0)
            _rect(aX, aY, aWidth, aHeight, Math.abs(aArcWidth), Math.abs(aArcHeight), true);
    }

    public void drawRoundRect(int aX, int aY, int aWidth, int aHeight, int aArcWidth, int aArcHeight)
    {
        if (aWidth >= 0 && aHeight >= 0)
            _rect(aX, aY, aWidth, aHeight, Math.abs(aArcWidth), Math.abs(aArcHeight), false);
    }

    public void fillArc(int aX, int aY, int aWidth, int aHeight, int aStartAngle, int aArcAngle)
    {
        if (aWidth > 0 && aHeight > 0)
            _arc(aX, aY, aWidth, aHeight, aStartAngle, aArcAngle, true);
    }

    public void drawArc(int aX, int aY, int aWidth, int aHeight, int aStartAngle, int aArcAngle)
    {
        if (aWidth >= 0 && aHeight >= 0)
            _arc(aX, aY, aWidth, aHeight, aStartAngle, aArcAngle, false);
    }

    public void fillTriangle(int aX1, int aY1, int aX2, int aY2, int aX3, int aY3)
    {
        _polygon(new int[] { aX1, aX2, aX3 }, new int[] { aY1, aY2, aY3 }, 3, true);
    }

    public void drawImage(Image aImage, int aX, int aY, int aAnchor)
    {
        // The whole image is the region, with no transform; an invalid anchor throws from
        // checkAnchor through anchorX.
        int width = aImage.getWidth();
        int height = aImage.getHeight();
        _drawRegion(aImage.getHandle(true), 0, 0, width, height, 0,
                anchorX(aAnchor, aX, width), anchorY(aAnchor, aY, height));
    }

    public void drawRegion(Image aSource, int aXSrc, int aYSrc, int aWidth, int aHeight,
            int aTransform, int aXDest, int aYDest, int aAnchor)
    {
        // Checks run in this order: same image, region inside the source, transform 0 to 7, then
        // the anchor. An empty region passes them all and then draws nothing.
        if (aSource == iImage)
            throw new IllegalArgumentException("source is the destination");
        if (aXSrc < 0 || aYSrc < 0 || aWidth < 0 || aHeight < 0
                || aXSrc + aWidth > aSource.getWidth() || aYSrc + aHeight > aSource.getHeight())
            throw new IllegalArgumentException("region exceeds the source image");
        if (aTransform < 0 || aTransform > 7)
            throw new IllegalArgumentException("invalid transform");

        // Transforms 4 to 7 turn the region by a quarter, so the anchor sees it as height x width.
        boolean turned = aTransform >= 4;
        // Example: a 30 by 10 region with transform 5 and anchor HCENTER | VCENTER at (100, 100)
        // is placed as 10 by 30, so x = 100 - 5 = 95 and y = 100 - 15 = 85.
        int x = anchorX(aAnchor, aXDest, turned ? aHeight : aWidth);
        int y = anchorY(aAnchor, aYDest, turned ? aWidth : aHeight);
        if (aWidth > 0 && aHeight > 0)
            _drawRegion(aSource.getHandle(true), aXSrc, aYSrc, aWidth, aHeight, aTransform, x, y);
    }

    public void drawRGB(int[] aRgbData, int aOffset, int aScanLength, int aX, int aY,
            int aWidth, int aHeight, boolean aProcessAlpha)
    {
        drawPixels(aRgbData, aOffset, aScanLength, aX, aY, aWidth, aHeight, aProcessAlpha, 0);
    }

    public void copyArea(int aXSrc, int aYSrc, int aWidth, int aHeight, int aXDest, int aYDest,
            int aAnchor)
    {
        // The source region is checked in untranslated coordinates against the target size. The
        // native is then given the caller's source coordinates and the anchored destination.
        int x = aXSrc + iTranslateX;
        int y = aYSrc + iTranslateY;
        if (x < 0 || y < 0 || aWidth < 0 || aHeight < 0 || x + aWidth > iWidth || y + aHeight > iHeight)
            throw new IllegalArgumentException("region exceeds the destination");
        // The destination is anchored with the region's own width and height, as for an image of
        // that size.
        int xDest = anchorX(aAnchor, aXDest, aWidth);
        int yDest = anchorY(aAnchor, aYDest, aHeight);
        if (aWidth > 0 && aHeight > 0)
            _copyArea(aXSrc, aYSrc, aWidth, aHeight, xDest, yDest);
    }

    /**
     * drawRGB with one of the eight region transforms; (aX, aY) is the top left corner of the
     * transformed pixels. Pixel (c, r) is aRgbData[aOffset + r * aScanLength + c].
     */
    void drawPixels(int[] aRgbData, int aOffset, int aScanLength, int aX, int aY,
            int aWidth, int aHeight, boolean aProcessAlpha, int aTransform)
    {
        // A null array throws even when the size is empty, since this check comes first.
        if (aRgbData == null)
            throw new NullPointerException();
        if (aWidth <= 0 || aHeight <= 0)
            return;

        // Covers a negative aScanLength too. Offset 20, scan -10, height 3 and width 5 give last =
        // 0, start = 0 and end = 24, so the array needs at least 25 elements.
        int last = aOffset + aScanLength * (aHeight - 1);
        int start = Math.min(aOffset, last);
        int end = Math.max(aOffset, last) + aWidth - 1;
        if (start < 0 || end >= aRgbData.length)
            throw new ArrayIndexOutOfBoundsException();

        _drawRGB(aRgbData, aOffset, aScanLength, aX, aY, aWidth, aHeight, aProcessAlpha, aTransform);
    }

    /**
     * A closed polygon through the first aCount points, drawn or filled.
     */
    void polygon(int[] aXPoints, int[] aYPoints, int aCount, boolean aFill)
    {
        _polygon(aXPoints, aYPoints, aCount, aFill);
    }

    private static int anchorX(int aAnchor, int aX, int aWidth)
    {
        int h = checkAnchor(aAnchor) & (LEFT | HCENTER | RIGHT);
        // Integer division rounds toward zero: a width of 5 centred at x = 10 starts at 8.
        return (h == HCENTER) ? aX - aWidth / 2 : (h == RIGHT) ? aX - aWidth : aX;
    }

    private static int anchorY(int aAnchor, int aY, int aHeight)
    {
        int v = checkAnchor(aAnchor) & (TOP | VCENTER | BOTTOM);
        return (v == VCENTER) ? aY - aHeight / 2 : (v == BOTTOM) ? aY - aHeight : aY;
    }

    /**
     * An image anchor is 0 (top left) or one horizontal and one vertical position, BASELINE
     * excluded.
     */
    private static int checkAnchor(int aAnchor)
    {
        // Zero means top left, so both anchor helpers treat it as TOP | LEFT.
        if (aAnchor == 0)
            return TOP | LEFT;
        int h = aAnchor & (LEFT | HCENTER | RIGHT);
        int v = aAnchor & (TOP | VCENTER | BOTTOM);
        // Each masked part must be exactly one flag, so LEFT | RIGHT (12) fails. Bits outside the
        // two parts, BASELINE among them, also fail.
        if ((h != LEFT && h != HCENTER && h != RIGHT) || (v != TOP && v != VCENTER && v != BOTTOM)
                || (aAnchor & ~(h | v)) != 0)
            throw new IllegalArgumentException("invalid anchor");
        return aAnchor;
    }

    private native void _drawLine(int aX1, int aY1, int aX2, int aY2);
    private native void _rect(int aX, int aY, int aWidth, int aHeight, int aArcWidth, int aArcHeight, boolean aFill);
    private native void _arc(int aX, int aY, int aWidth, int aHeight, int aStartAngle, int aArcAngle, boolean aFill);
    private native void _polygon(int[] aXPoints, int[] aYPoints, int aCount, boolean aFill);
    private native void _drawRegion(int aSource, int aX, int aY, int aWidth, int aHeight, int aTransform, int aXDest, int aYDest);
    private native void _drawRGB(int[] aRgb, int aOffset, int aScan, int aX, int aY, int aWidth, int aHeight, boolean aAlpha, int aTransform);
    private native void _copyArea(int aX, int aY, int aWidth, int aHeight, int aXDest, int aYDest);
}
