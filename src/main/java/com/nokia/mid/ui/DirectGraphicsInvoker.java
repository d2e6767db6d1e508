package com.nokia.mid.ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The UI toolkit's way to make DirectGraphics. The toolkit installs its subclass with setInvoker
 * when it is loaded; DirectUtils calls it.
 */
public abstract class DirectGraphicsInvoker
{
    private static DirectGraphicsInvoker sInvoker;

    protected DirectGraphicsInvoker()
    {
    }

    protected static void setInvoker(DirectGraphicsInvoker aInvoker)
    {
        sInvoker = aInvoker;
    }

    static DirectGraphicsInvoker getInvoker()
    {
        return sInvoker;
    }

    /**
     * The DirectGraphics of aGraphics, the same one for each call with the same Graphics.
     */
    protected abstract DirectGraphics directGraphics(Graphics aGraphics);

    /**
     * Sets every pixel of the mutable image aImage, whose DirectGraphics this is, to aARGBColor.
     */
    protected abstract void setColor(DirectGraphics aDirectGraphics, int aARGBColor, Image aImage);
}
