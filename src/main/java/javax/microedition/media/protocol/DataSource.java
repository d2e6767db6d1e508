/*
 * Holds the locator string fixed at construction and leaves content type, connection, start and
 * stop, and streams to subclasses.
 */
package javax.microedition.media.protocol;

import java.io.IOException;

import javax.microedition.media.Controllable;

/**
 * Where a Player's media comes from: a locator, a content type and streams.
 */
public abstract class DataSource implements Controllable
{
    /**
     * Stored as passed, null included; no method here changes it.
     */
    private String iLocator;

    public DataSource(String aLocator)
    {
        iLocator = aLocator;
    }

    public String getLocator()
    {
        return iLocator;
    }

    public abstract String getContentType();

    public abstract void connect() throws IOException;

    public abstract void disconnect();

    public abstract void start() throws IOException;

    public abstract void stop() throws IOException;

    public abstract SourceStream[] getStreams();
}
