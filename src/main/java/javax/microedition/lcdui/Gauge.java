/*
 * Java side of a gauge item that keeps its maximum and value in fields, checks or clamps them, and
 * copies each change to a native peer through NativeError.check. A maximum of INDEFINITE makes the
 * value one of four mode constants instead of a number in a range.
 */
package javax.microedition.lcdui;

import com.galrara.util.NativeError;

public class Gauge extends Item
    {
    public static final int INDEFINITE          = -1;
    public static final int CONTINUOUS_IDLE     = 0;
    public static final int INCREMENTAL_IDLE    = 1;
    public static final int CONTINUOUS_RUNNING  = 2;
    public static final int INCREMENTAL_UPDATING = 3;

    private int iMaxValue;
    private int iValue;
    private boolean iInteractive;
    private boolean iIndefinite;

    public Gauge(String aLabel, boolean aInteractive, int aMaxValue, int aInitialValue)
        {
        iLabel = aLabel;
        iInteractive = aInteractive;
        // The maximum must be set first because it sets iIndefinite, which decides how setValue
        // checks its argument; iHandle is still zero here, so neither setter calls the native side
        // yet.
        setMaxValue(aMaxValue);
        setValue(aInitialValue);
        // A null label is sent to the native peer as an empty string.
        iHandle = NativeError.check(_create(iToolkit.getHandle(), this, aLabel==null?"":aLabel, aInteractive, iMaxValue, iValue));
        }

    public void setValue(int aValue)
        {
        if (iIndefinite)
            {
            switch (aValue)
                {
                case CONTINUOUS_IDLE:
                case INCREMENTAL_IDLE:
                case CONTINUOUS_RUNNING:
                case INCREMENTAL_UPDATING:
                    break;
                default:
                    throw new IllegalArgumentException();
                }
            }
        else
            {
            // A definite value is clamped, not rejected: with a maximum of 10, 15 is stored as 10
            // and -3 as 0.
            if (aValue < 0)
                aValue = 0;
            else if (aValue > iMaxValue)
                aValue = iMaxValue;
            }

        iValue = aValue;

        if (iHandle != 0)
            NativeError.check(_setValue(iToolkit.getHandle(), iHandle, aValue));
        }

    public int getValue()
        {
        synchronized (iToolkit)
            {
            if (iIndefinite)
                return iValue;
            // A definite value is read from the native peer rather than from iValue, and is 0 once
            // the toolkit is closed.
            return iToolkit.isClosed() ? 0 : _getValue(iToolkit.getHandle(), iHandle);
            }
        }

    public void setMaxValue(int aMaxValue)
        {
        boolean oldIndefinite = iIndefinite;

        // An interactive gauge needs a positive maximum; a non-interactive one also accepts
        // INDEFINITE.
        if ((iInteractive && aMaxValue <= 0)
         || (!iInteractive && aMaxValue != INDEFINITE && aMaxValue <= 0))
            throw new IllegalArgumentException();
        
        iIndefinite = aMaxValue == INDEFINITE;
        iMaxValue = aMaxValue;
                 
        if (iHandle != 0)
            NativeError.check(_setMaxValue(iToolkit.getHandle(), iHandle, aMaxValue));
        
        // Leaving indefinite mode resets the value to 0, and entering it sets CONTINUOUS_IDLE.
        // Shrinking a definite maximum pulls the value down, so a value of 8 becomes 5 under a new
        // maximum of 5.
        if (oldIndefinite && aMaxValue > 0)
            setValue(0);
        if (iIndefinite && !oldIndefinite)
            setValue(CONTINUOUS_IDLE);
        if (!oldIndefinite && aMaxValue > 0 && iValue > iMaxValue)
            setValue(iMaxValue);        
        }

    public int getMaxValue()
        {
        return iMaxValue;
        }
    
    public boolean isInteractive()
        {
        return iInteractive;
        }

    private native int _create(int aToolkitHandle, Gauge aGauge, String aLabel, boolean aInteractive, int aMaxValue, int aValue);
    private native int _setValue(int aToolkitHandle, int aHandle, int aValue);
    private native int _getValue(int aToolkitHandle, int aHandle);
    private native int _setMaxValue(int aToolkitHandle, int aHandle, int aMaxValue);
    }
