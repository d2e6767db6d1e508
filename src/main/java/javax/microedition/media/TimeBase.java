package javax.microedition.media;

/**
 * A clock: the time in microseconds, never going back.
 */
public interface TimeBase
{
    long getTime();
}
