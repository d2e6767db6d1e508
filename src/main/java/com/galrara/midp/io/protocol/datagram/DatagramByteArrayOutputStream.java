package com.galrara.midp.io.protocol.datagram;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes into a datagram's own buffer from a start index (the datagram's offset), up to a fixed
 * capacity, the end index of the buffer.
 */
final class DatagramByteArrayOutputStream extends OutputStream
{
    private final byte[] iBuffer;
    private final int iCapacity;
    private int iStart;
    private int iCount;

    DatagramByteArrayOutputStream(byte[] aBuffer, int aStart, int aCapacity)
    {
        iBuffer = aBuffer;
        iStart = aStart;
        iCapacity = aCapacity;
    }

    public void write(int aByte) throws IOException
    {
        if (iStart + iCount >= iCapacity)
        {
            throw new IOException("Datagram full");
        }
        iBuffer[iStart + iCount++] = (byte) aByte;
    }

    public void write(byte[] aBytes, int aOffset, int aLength) throws IOException
    {
        if (aOffset < 0 || aLength < 0 || aLength > aBytes.length - aOffset)
        {
            throw new IndexOutOfBoundsException();
        }
        if (aLength > iCapacity - iStart - iCount)
        {
            throw new IOException("Datagram full");
        }
        System.arraycopy(aBytes, aOffset, iBuffer, iStart + iCount, aLength);
        iCount += aLength;
    }

    /** The number of bytes written since creation or the last reset. */
    int size()
    {
        return iCount;
    }

    /** Back to the buffer's start, as the datagram's offset goes to 0. */
    void reset()
    {
        iStart = 0;
        iCount = 0;
    }
}
