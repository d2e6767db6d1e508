package com.galrara.midp.io.protocol.datagram;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes into a datagram's own buffer from its start, up to a fixed capacity.
 */
final class DatagramByteArrayOutputStream extends OutputStream
{
    private final byte[] iBuffer;
    private final int iCapacity;
    private int iCount;

    DatagramByteArrayOutputStream(byte[] aBuffer, int aCapacity)
    {
        iBuffer = aBuffer;
        iCapacity = aCapacity;
    }

    public void write(int aByte) throws IOException
    {
        if (iCount >= iCapacity)
        {
            throw new IOException("Datagram full");
        }
        iBuffer[iCount++] = (byte) aByte;
    }

    public void write(byte[] aBytes, int aOffset, int aLength) throws IOException
    {
        if (aOffset < 0 || aLength < 0 || aLength > aBytes.length - aOffset)
        {
            throw new IndexOutOfBoundsException();
        }
        if (aLength > iCapacity - iCount)
        {
            throw new IOException("Datagram full");
        }
        System.arraycopy(aBytes, aOffset, iBuffer, iCount, aLength);
        iCount += aLength;
    }

    /** The number of bytes written since creation or the last reset. */
    int size()
    {
        return iCount;
    }

    void reset()
    {
        iCount = 0;
    }
}
