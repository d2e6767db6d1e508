/*
 * Static light and vibration controls that only check their arguments; nothing else happens, and
 * every startVibra call throws.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
    private DeviceControl()
    {
    }

    public static void setLights(int num, int level)
    {
        // Only light 0 is accepted; levels 0 to 100 pass and are ignored.
        if(num != 0)
            throw new IllegalArgumentException("Light num is not supported");
        if(level < 0 || level > 100)
            throw new IllegalArgumentException("Level not between 0 and 100");
    }

    public static void flashLights(long duration)
    {
        if(duration < 0L)
            throw new IllegalArgumentException("negative duration");
    }

    public static void stopVibra()
    {
    }

    public static void startVibra(int freq, long duration)
    {
        if(freq == 0)
            throw new IllegalStateException();
        // E.g. (50, 1000) passes this range check yet still ends in IllegalStateException.
        if(freq < 0 || freq > 100 || duration < 0L)
        {
            throw new IllegalArgumentException();
        } else
        {
            throw new IllegalStateException();
        }
    }
}
