package javax.microedition.media.protocol;

import java.io.IOException;

import javax.microedition.media.Controllable;

/**
 * A stream of media data from a DataSource.
 */
public interface SourceStream extends Controllable
{
    int NOT_SEEKABLE = 0;
    int SEEKABLE_TO_START = 1;
    int RANDOM_ACCESSIBLE = 2;

    ContentDescriptor getContentDescriptor();

    /**
     * @return the length in bytes, or -1 if it is unknown
     */
    long getContentLength();

    /**
     * @return the number of bytes read, or -1 at the end of the stream
     */
    int read(byte[] aBuffer, int aOffset, int aLength) throws IOException;

    int getTransferSize();

    long seek(long aWhere) throws IOException;

    long tell();

    int getSeekType();
}
