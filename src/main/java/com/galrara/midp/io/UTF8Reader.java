package com.galrara.midp.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a UTF8 character input stream and stores it in a
 * character buffer.
 */
public final class UTF8Reader extends GenericInputStreamReader
{
    /**
     * Constructor: Constructs the stream reader.
     *
     * @param aInputStream The basic byte input stream to read
     */
    public UTF8Reader(InputStream aInputStream)
    {
        // No converter is kept; the read below decodes by itself and never uses iConverter.
        super(null, aInputStream);
    }

    /**
     * {@inheritDoc}
     *
     * Decodes directly from the input stream, byte by byte.
     */
    public int read(char[] aChars, int aOffset, int aLength) throws IOException
    {
        synchronized (lock)
        {
            ensureOpen();

            // Reads one byte at a time and fills the whole request unless the stream ends.
            for (int i = 0; i<aLength; i++) {
                int b = iInputStream.read();
                if (b == -1) {
                    // At end of stream a partial count is returned, and -1 only when nothing was
                    // read.
                    return (i > 0) ? i : -1;
                }
                
                int x = b & 0xFF;
                char c = 0;
                if (x <= 0x007F) {
                    // one byte <- all 7bits.
                    c = (char)x;
                } else { // need to read more bytes
                    b = iInputStream.read();
                    if (b == -1 || (b & 0xC0) != 0x80) {
                        // A missing or malformed tail byte fails the whole read. Characters
                        // already stored stay in aChars.
                        throw new IOException("UTF8 format error");
                    }
                
                    byte y = (byte)(b & 0xFF);
                    switch (x & 0xF0) {
                    case 0xC0:  // two bytes <- Tail bits.
                    case 0xD0:
                        // Example: C3 A9 decodes to 0xE9.
                        c = (char)(((x & 0x1F)<<6) + (y & 0x3F));
                        break;
                    case 0xE0: // three bytes <- Tail bits.
                        b = iInputStream.read();
                        if (b == -1 || (b & 0xC0) != 0x80) {
                            throw new IOException("UTF8 format error");
                        }
                        byte z = (byte)(b & 0xFF);
                        c = (char)( ((x & 0x0F) << 12) + ((y & 0x3F)<<6) + (z & 0x3F));
                        break;
                    // A four-byte lead or a stray tail byte.
                    default:
                        throw new IOException("UTF8 format error");
                    }
                }
                aChars[aOffset + i] = c;
            }
            
            return aLength;
        }
    }
}
