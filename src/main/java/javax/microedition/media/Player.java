/*
 * Declares the playback contract with no behaviour: the five state codes, the TIME_UNKNOWN value,
 * state-changing methods that may throw MediaException, media time and time base access, looping
 * and listener registration. The state codes rise from UNREALIZED 100 to STARTED 400, and CLOSED
 * is 0.
 */
package javax.microedition.media;

/**
 * Plays media. States: UNREALIZED, REALIZED, PREFETCHED, STARTED and CLOSED; times are in
 * microseconds.
 */
public interface Player extends Controllable
{
    int UNREALIZED = 100;
    int REALIZED = 200;
    int PREFETCHED = 300;
    int STARTED = 400;
    int CLOSED = 0;
    long TIME_UNKNOWN = -1;

    void realize() throws MediaException;

    void prefetch() throws MediaException;

    void start() throws MediaException;

    void stop() throws MediaException;

    void deallocate();

    void close();

    void setTimeBase(TimeBase aMaster) throws MediaException;

    TimeBase getTimeBase();

    long setMediaTime(long aNow) throws MediaException;

    long getMediaTime();

    int getState();

    long getDuration();

    String getContentType();

    void setLoopCount(int aCount);

    void addPlayerListener(PlayerListener aListener);

    void removePlayerListener(PlayerListener aListener);
}
