package com.galrara.midp.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Used for getting character input based on any
 * character type.
 */
public class GenericInputStreamReader extends Reader
{
    /**
     * Constructor: public constructor with type converter.
     */
    public GenericInputStreamReader(CharConverter aConverter, 
                                    InputStream aInputStream)
    {
        // synchronize on a private lock object
        super(new Object());
        
        iConverter = aConverter;
        iInputStream = aInputStream;
        // Each stream read asks for at most 128 bytes. The decoded characters may be more than the
        // caller wants, and the rest go to iBufferedChars.
        iByteBuffer = new byte[128];
    }

    /**
     * Closes the reader.
     *
     * @throws IOException If the reader cannot be closed
     */
    public void close() throws IOException
    {
        synchronized (lock)
        {
            if (iClosed)
            {
                return;
            }

            iInputStream.close();
            // Set only after the stream closes without throwing, so a failed close can be retried.
            iClosed = true;
        }
    }

    /**
     * Reads up to len characters from the stream. The characters are 
     * converted from raw character set encoding to Unicode. 
     * Blocks if no input is yet available.
     *
     * @param  aChars The buffer to contain the characters read from the  
     *                stream. The array must have a minimum length of 
     *                <code>aOffset+aLength</code>
     * @param  aOffset The offset in the buffer array 
     * @param  aLength The number of characters to read
     *
     * @return the number of characters which were actually read.
     */
    public int read(char[] aChars, int aOffset, int aLength) throws IOException
    {
        synchronized (lock)
        {
            int nCharsRead = 0;

            ensureOpen();

            // get previously buffered characters
            nCharsRead = getBufferedChars(aChars, aOffset, aLength);
            
            // read all available characters
            while (nCharsRead < aLength)
            {
                // Reached only once the buffered characters are used up. getBufferedChars returns
                // less than aLength only when it empties them, so getChars may overwrite
                // iBufferedChars.
                int nChars = getChars(aChars, aOffset + nCharsRead, 
                                   aLength - nCharsRead);
                // getChars loops to fill the request itself, so zero here means the stream ended.
                if (nChars == 0)
                {
                    break;
                }
                nCharsRead += nChars;
            } 

            // Returns -1 only when nothing was copied at all, and 0 when none was asked for. A
            // partial result at end of stream is returned as a count.
            return (nCharsRead > 0 || 0 == aLength) ? nCharsRead : -1;
        }
    }

    /**
     * Get already parsed characters.
     *
     * @param  aChars   Buffer for storing the parsed characters
     * @param  aOffset  Offset in the input buffer
     * @param  aLength  Buffer length 
     *
     * @return Number of new character in the buffer
     */
    protected int getBufferedChars(char[] aChars, int aOffset, int aLength)
    {
        if (iBufferedCharCount == 0)
        {
            return 0;
        }
        
        // Copy no more than requested.
        int nCharsToCopy = (iBufferedCharCount > aLength) ? 
                                aLength : iBufferedCharCount;
        System.arraycopy(iBufferedChars, iBufferedCharOffset, 
                         aChars, aOffset, nCharsToCopy);

        // Keep indexes right
        iBufferedCharOffset += nCharsToCopy;
        iBufferedCharCount -= nCharsToCopy;

        return nCharsToCopy;
    }

    /**
     * Get unicode characters from byte raw character input stream.
     *
     * @param  aChars   Buffer for storing the parsed characters
     * @param  aOffset  Offset in the input buffer
     * @param  aLength  Buffer length 
     *
     * @return Number of new character in the buffer
     * @throws IOException Thrown, when encoding has failed
     */
    protected int getChars(char[] aChars, int aOffset, int aLength)
    throws IOException
    {
        // Blocks on the stream until aLength characters are decoded or the stream ends.
        int nCharsRead = 0;
        int nCharsLeftToRead = aLength;
        
        while (nCharsRead < aLength)
        {
            // get more bytes to read
            int nBytes = iInputStream.read(iByteBuffer, 0, iByteBuffer.length);
            if (nBytes == -1)
            {
                break; // End of stream
            }

            // Convert the bytes read
            char chars[] =
                iConverter.convertToUnicode(iByteBuffer, 0, nBytes, true);

            // A block can decode to no characters; the loop then simply reads again.
            int nChars = chars.length;
            int nCharsToCopy = (nChars < nCharsLeftToRead) ? 
                                    nChars  : nCharsLeftToRead;
            
            // Characters that do not fit are buffered.
            int nCharsLeft = nChars - nCharsToCopy;
            // Leftovers occur only on the last pass, once the request is filled, so the buffer is
            // written at most once per call. Example: 100 wanted, 128 decoded gives 100 copied and
            // 28 kept from offset 0.
            if (nCharsLeft > 0)
            {
                // allocate buffer for buffered characters
                if (iBufferedChars == null)
                {
                    iBufferedChars = new char[nCharsLeft];
                }
                else
                {
                    // Reallocate buffer
                    if (nCharsLeft > iBufferedChars.length)
                    {
                        // The buffer only grows. A larger one from an earlier read is reused.
                        iBufferedChars = new char[nCharsLeft];
                    }
                }
                // copy chars to rest to buffered chars
                System.arraycopy(chars, nCharsToCopy, 
                                    iBufferedChars, 0, nCharsLeft);

                // Keep indexes right
                iBufferedCharCount = nCharsLeft;
                iBufferedCharOffset = 0;
            }

            System.arraycopy(chars, 0, aChars, aOffset, nCharsToCopy);
            nCharsRead += nCharsToCopy;
            nCharsLeftToRead -= nCharsToCopy;
            aOffset += nCharsToCopy;
        } 

        return nCharsRead;
    }

    /**
     * Checks if the reader is open.
     *
     * @throws IOException If the reader is closed
     */
    protected void ensureOpen() throws IOException
    {
        if (iClosed)
        {
            // Every read after close fails, even if characters are still buffered.
            throw new IOException();
        }
    }

    /**
     * Character encoding/decoding object
     */
    protected CharConverter iConverter;

    /**
     * Byte input stream from a connection.
     */
    protected InputStream iInputStream;

    /** 
     * <code>true</code> if the reader is closed
     */
    protected boolean iClosed;
    
    /** byte buffer temporary buffer */
    protected byte[] iByteBuffer;
    
    /**
     * Buffered data which was read from stream and encoded
     * but not yet returned
     */
    protected char[] iBufferedChars;
    
    /** Number of read unicode characters not yet returned */
    protected int iBufferedCharCount;
    
    /** offset in the buffered char buffer */
    protected int iBufferedCharOffset;    
}
