package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The MIDlet's way to DirectGraphics and to mutable images with transparency.
 */
public class DirectUtils
{
    private DirectUtils()
    {
    }

    public static DirectGraphics getDirectGraphics(Graphics aGraphics)
    {
        return DirectGraphicsInvoker.getInvoker().directGraphics(aGraphics);
    }

    /**
     * A mutable image of aWidth x aHeight whose pixels are all aARGBColor.
     */
    public static Image createImage(int aWidth, int aHeight, int aARGBColor)
    {
        Image image = Image.createImage(aWidth, aHeight);
        DirectGraphicsInvoker invoker = DirectGraphicsInvoker.getInvoker();
        invoker.setColor(invoker.directGraphics(image.getGraphics()), aARGBColor, image);
        return image;
    }

    public static Image createImage(byte[] aImageData, int aOffset, int aLength)
    {
        return Image.createImage(aImageData, aOffset, aLength);
    }
}
