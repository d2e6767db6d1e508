package com.nokia.microedition.media;

import javax.microedition.media.TimeBase;

/**
 * The system's clock in microseconds. It never goes back, even if the clock is set back.
 */
public class SystemTimeBase implements TimeBase
{
    private long iLastTime;

    public synchronized long getTime()
    {
        long time = System.currentTimeMillis() * 1000;
        if (time > iLastTime)
        {
            iLastTime = time;
        }
        return iLastTime;
    }
}
