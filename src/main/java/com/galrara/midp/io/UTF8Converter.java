package com.galrara.midp.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * This class handles character conversion for the UTF8 character set encoding.
 */

public final class UTF8Converter implements CharConverter
{
    /** The buffer which converted characters are stored into */
    private CharBuffer iChars;

    /**
     * Contains incomplete multibyte characters that where partially
     * in the end of previous input. When source data does not go
     * exact start to end characters, this content is needed to
     * decode bytes correctly.
     */
    private byte[] iBufferedBytes;

    /** Number of bytes that are added to a multibyte character. */
    private int iBufferedByteCount;

    public UTF8Converter() {
        iChars = new CharBuffer(64);
        // Room for one three-byte sequence: up to two bytes saved from earlier input plus the byte
        // that completes it.
        iBufferedBytes = new byte[3];
        iBufferedByteCount = 0;
    }

    /**
     * {@inheritDoc}
     */
    public char[] convertToUnicode(byte[] aBytes, int aOffset, 
                                   int aNBytesToConvert, boolean aStreaming)
        throws IOException
    {
        // Each call returns only the characters decoded by this call.
        iChars.reset();

        if (!aStreaming)
        {
            convertToUnicodeInternal(aBytes, aOffset, aNBytesToConvert, false);
        } else 
        {
            // add rest of the multibyte characters to buffer
            if (iBufferedByteCount > 0)
            {
                // Completes the sequence split at the end of the previous input. The lead byte
                // tells how many more bytes it needs.
                switch (iBufferedBytes[0] & 0xf0)
                {
                    case 0xC0:  // two bytes <- Tail bits.
                    case 0xD0:
                    // Add 2nd byte.
                    iBufferedBytes[1] = aBytes[aOffset++];
                    // The byte taken here must not be decoded again below.
                    --aNBytesToConvert;

                    // copy complete character to the output
                    if (convertToUnicodeInternal(iBufferedBytes, 0, 2, true) != 0)
                    {
                        throw new IOException();
                    }
                    break;

                    case 0xE0: // three bytes <- Tail bits.
                    // Add the 2nd and 3rd bytes as far as this input holds them.
                    while (iBufferedByteCount < 3 && aNBytesToConvert > 0)
                    {
                        iBufferedBytes[iBufferedByteCount++] = aBytes[aOffset++];
                        --aNBytesToConvert;
                    }

                    // The input ran out first: keep the bytes for the next input.
                    if (iBufferedByteCount < 3)
                    {
                        return iChars.toCharArray();
                    }

                    // copy complete character to the output
                    if (convertToUnicodeInternal(iBufferedBytes, 0, 3, true) != 0)
                    {
                        throw new IOException();
                    }
                    break;

                    // A four-byte lead or a stray tail byte is an error.
                    default:
                    throw new IOException();
                }
            }

            // convert rest of the bytes
            iBufferedByteCount =
                convertToUnicodeInternal(aBytes, aOffset, aNBytesToConvert, true);            
        }
    
        // By now iBufferedByteCount holds the bytes of a sequence cut off at the end of this
        // input: 0, 1 or 2.
        return iChars.toCharArray();
    }

    /**
     * {@inheritDoc}
     */
    public byte[] convertFromUnicode(char[] aChars, int aOffset, int aNCharsToConvert)
        throws IOException
    {    
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        
        for (int i = 0; i < aNCharsToConvert; i++)
        {
            char c = aChars[aOffset + i];
            // Chars up to 0x7F take one byte, up to 0x7FF two, the rest three. Each surrogate of a
            // pair is encoded on its own.
            if (c <= 0x007F) // one byte <- all 7bits.
            {
                bos.write((byte)c);
            }
            else if (c >= 0x0080 && c <= 0x07FF)
		    {
                // two bytes <- Tail and five first bits.
                bos.write(0xC0 | (c >> 6) & 0x1F);
                // Add tail. -> Six bits. 
                bos.write(0x80 | (c & 0x3F));
            }
            else
            {
                // three bytes <- Tail and four first bits.
                bos.write(0xE0 | (c >> 12) & 0x0F);
                // Add tail. -> Six bits.
                bos.write(0x80 | (c >> 6 & 0x3F));
                // add last 6 bits.
                bos.write(0x80 | (c & 0x3F));
            }
        }
        // Example: 'é' (0xE9) gives C3 A9 and '€' (0x20AC) gives E2 82 AC.
        return bos.toByteArray();
    }


    /**
     * Convert bytes to Unicode characters
     *
     * @param  aBytes           Complete of partial input buffer
     * @param  aOffset          Conversion start offset
     * @param  aNBytesToConvert Number of bytes to convert
     * @param  aStreaming       True when streaming, false otherwise
     *
     * @return number of remaining bytes in the buffer
     * @throws IOException when encoding error occurs
     */
    private int convertToUnicodeInternal(byte[] aBytes, int aOffset,
                                         int aNBytesToConvert, boolean aStreaming)
    throws IOException
    {
        CharBuffer buffer = iChars;
        for (int i = 0; i<aNBytesToConvert; i++) {
            // Bytes up to 0x7F are whole characters. Any other byte starts a sequence whose later
            // bytes must be 10xxxxxx.
            int x = aBytes[aOffset + i] & 0xff;
            if (x <= 0x007F) {
                // one byte <- all 7bits.
                buffer.append((char)x);
                continue;
            }

            // Not whole of UTF-8 characters in buffer.
            if (++i == aNBytesToConvert) {
                iBufferedBytes[0] = (byte)x;
                return 1;
            }

            int y = aBytes[aOffset + i] & 0xff;

            // Error, second is not tail bits.
            if ((y & 0xC0) != 0x80) {
                // Without streaming, a bad tail byte ends decoding quietly and keeps what was
                // decoded so far. When streaming, it throws.
                if (!aStreaming) {
                    return 0;
                }
                throw new IOException();
            }
            switch (x & 0xF0) {
            case 0xC0:  // two bytes <- Tail bits.
            case 0xD0:
                // Example: C3 A9 gives (0x03 << 6) + 0x29 = 0xE9.
                buffer.append((char)( (((char)x & 0x1F)<<6) + ((char)y & 0x3F)));
                break;

            case 0xE0: // three bytes <- Tail bits.
                // Not whole of UTF-8 characters in buffer.
                if (++i == aNBytesToConvert) {
                    iBufferedBytes[0] = (byte)x;
                    iBufferedBytes[1] = (byte)y;
                    return 2;
                }

                int z = aBytes[aOffset + i] & 0xff;

                // Error, third is not tail bits.
                if ((z & 0xC0) != 0x80) {
                    if (!aStreaming) {
                        return 0;
                    }
                    throw new IOException();
                }

                // Example: E2 82 AC gives (2 << 12) + (2 << 6) + 0x2C = 0x20AC.
                buffer.append((char)( (((char)x & 0x0F) << 12) +
                                      (((char)y & 0x3F) << 6) +
                                      ((char)z & 0x3F)));                    
            break;

            // A four-byte lead or a stray tail byte is an error, as a bad tail byte is.
            default:
                if (!aStreaming) {
                    return 0;
                }
                throw new IOException();
            }
        }
        return 0;
    }
}
