package javax.microedition.lcdui;

import com.nokia.mid.ui.DirectGraphics;

final class DirectGraphicsInvoker extends com.nokia.mid.ui.DirectGraphicsInvoker
    {
    // Static methods
    static void createInvoker()
        {
        // Installs this class as the shared invoker.
        com.nokia.mid.ui.DirectGraphicsInvoker.setInvoker( new DirectGraphicsInvoker() );
        }

    // Virtual methods overridden

    protected DirectGraphics directGraphics( Graphics aGraphics )
        {
        // directGraphics must return the same value throughout the lifetime
        // of the associated graphics object, which holds it
        DirectGraphicsImpl dg = aGraphics.iDirectGraphics;
        if ( dg != null )
            {
            return dg;
            }

        dg = new DirectGraphicsImpl( aGraphics );
        aGraphics.iDirectGraphics = dg;
        return dg;
        }

    protected void setColor(DirectGraphics aDirectGraphics, int aColor, Image aImage)
        {
        // The cast assumes the argument came from directGraphics above.
        DirectGraphicsImpl dgi = (DirectGraphicsImpl) aDirectGraphics;
        dgi.setColor( aColor, aImage );
        }
    }
