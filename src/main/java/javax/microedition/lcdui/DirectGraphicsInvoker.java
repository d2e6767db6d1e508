package javax.microedition.lcdui;

import com.nokia.mid.ui.DirectGraphics;

import java.util.Hashtable;

final class DirectGraphicsInvoker extends com.nokia.mid.ui.DirectGraphicsInvoker
    {
    // Member data
    private static Hashtable sContainer = new Hashtable( 1 );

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
        // of the associated graphics object
        DirectGraphicsImpl dg = (DirectGraphicsImpl) sContainer.get( aGraphics );
        if ( dg != null )
            {
            return dg;
            }

        dg = new DirectGraphicsImpl( aGraphics );
        sContainer.put( aGraphics, dg );
        return dg;
        }

    protected void setColor(DirectGraphics aDirectGraphics, int aColor, Image aImage)
        {
        // The cast assumes the argument came from directGraphics above.
        DirectGraphicsImpl dgi = (DirectGraphicsImpl) aDirectGraphics;
        dgi.setColor( aColor, aImage );
        }
    }
