package com.galrara.midp.io;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Writer;

/**
 * Responsible for handling the conversion of character streams to byte
 * streams.
 */
public class GenericOutputStreamWriter extends Writer
{
    /**
     * Constructor: public constructor with character type converter.
     */
    public GenericOutputStreamWriter(CharConverter aConverter,
                                     OutputStream aOutputStream)
    {
        // Locks on a private object, so code that synchronizes on the writer itself does not block
        // writes.
        super(new Object());
        
        iConverter = aConverter;
        iOutputStream = aOutputStream;
    }

    /**
     * Closes the writer. The flush method is called
     * prior to closing the writer.
     *
     * @throws IOException If the writer cannot be closed
     */
    public void close() throws IOException
    {
        synchronized (lock)
        {
            if (iClosed)
            {
                // Closing twice is a no-op.
                return;
            }

            // flush all data
            flush();
        
            // Runs after flush. If flush or close throws, iClosed stays false and close can be
            // retried.
            iOutputStream.close();
            iClosed = true;
        }
    }

    /**
     * Flushes the writer. Flushing the writer causes any buffered data to be
     * written out.
     *
     * @throws IOException If the writer cannot be flushed
     */
    public void flush() throws IOException
    {
        synchronized (lock)
        {
            ensureOpen();
            // Nothing is buffered in this class, since write hands each converted block straight
            // to the stream. Flush only flushes the stream.
            iOutputStream.flush();
        }
    }

    /**
     * Writes len, from aChars in the writer starting at offset. The
     * characters are converted in raw character set encoding
     * before they are written to the output stream.
     *
     * @param  aChars  The buffer to contain the characters written to the
     *                 stream. The array must have a minimum length of
     *                 <code>aOffset+aLength</code>
     * @param  aOffset The offset in the buffer array
     * @param  aLength The number of characters to write
     *
     * @throws IOException If there is a writing error.
     */
    public void write(char[] aChars, int aOffset, int aLength)
    throws IOException
    {
        synchronized (lock)
        {
            ensureOpen();
            // The whole slice is converted in one call and written as one byte array. No chars are
            // held back between writes.
            iOutputStream.write(iConverter.convertFromUnicode(aChars,
                                                                aOffset,
                                                                aLength));
        }
    }

    /**
     * Checks if the stream is open
     *
     * @throws IOException If stream is closed
     */
    protected void ensureOpen() throws IOException
    {
        if (iClosed)
        {
            // Writing or flushing after close fails.
            throw new IOException();
        }
    }

    /**
     * Character encoding/decoding object
     */
    protected CharConverter iConverter;

    /**
     * Byte output stream to a connection
     */
    protected OutputStream iOutputStream;

    /**
     * <code>true</code> if the stream is closed
     */
    protected boolean iClosed;
}
