/*
 * Captures a toolkit's input and display capabilities once, at construction, by querying native
 * code with the toolkit's handle. Afterwards it serves them from fields with no further native
 * calls. The assumed width and height are taken as given by the caller rather than queried. Double
 * buffering is always reported, since that field starts true and nothing here changes it.
 */
package javax.microedition.lcdui;

final class Device
    {
    Toolkit iToolkit;
    /**
     * Stored as passed to the constructor; no native query or check adjusts them.
     */
    private int iAssumedWidth;
    private int iAssumedHeight;
    private int iNumColors;
    private boolean iHasPointerEvents;
    private boolean iHasPointerMotionEvents;
    private boolean iHasRepeatEvents;
    private boolean iIsDoubleBuffered = true;
    private boolean iIsColor;

    //
    //  Construction
    //

    Device( Toolkit aToolkit, int aWidth, int aHeight )
        {
        iToolkit        = aToolkit;
        iAssumedWidth   = aWidth;
        iAssumedHeight  = aHeight;

        // All five native queries read from this one handle, taken from the toolkit passed in.
        int handle      = aToolkit.getHandle();
        iHasPointerEvents       = _hasPointerEvents( handle );
        iHasPointerMotionEvents = _hasPointerMotionEvents( handle );
        iHasRepeatEvents        = _hasRepeatEvents( handle );
        iIsColor                = _isColor( handle );
        // The colour count is kept separately from isColor; both come straight from native
        // results.
        iNumColors              = _numColors( handle );
        }

    //
    //  Information interface
    //

    public int getAssumedWidth()
        {
        return iAssumedWidth;
        }

    public int getAssumedHeight()
        {
        return iAssumedHeight;
        }

    public boolean hasPointerEvents()
        {
        return iHasPointerEvents;
        }

    public boolean hasPointerMotionEvents()
        {
        return iHasPointerMotionEvents;
        }

    public boolean hasRepeatEvents()
        {
        return iHasRepeatEvents;
        }

    public boolean isDoubleBuffered()
        {
        return iIsDoubleBuffered;
        }

    public boolean isColor()
        {
        return iIsColor;
        }

    public int numColors()
        {
        return iNumColors;
        }

	//
	//  Java Native Interface
	//

    private native int _numColors( int aToolkitHandle );
    private native boolean _hasPointerEvents( int aToolkitHandle );
    private native boolean _hasPointerMotionEvents( int aToolkitHandle );
    private native boolean _hasRepeatEvents( int aToolkitHandle );
    private native boolean _isColor( int aToolkitHandle );
    }
