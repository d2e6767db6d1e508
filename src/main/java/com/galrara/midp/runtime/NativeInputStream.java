/*
 * Buffers bytes pulled from a NativeByteSource in chunks of up to 1024 and serves them through the
 * InputStream read methods. The buffer is refilled only when iOffset reaches iLength; a refill
 * that yields zero bytes marks end of stream, while -1 from the source raises an IOException.
 * available reports a count that starts at the constructor's length and drops with each byte read,
 * without asking the source.
 */
package com.galrara.midp.runtime;

import java.io.IOException;
import java.io.InputStream;

final class NativeInputStream extends InputStream {
    private NativeByteSource iByteSource;

    /**
     * Starts at the given source length, zero with the one-argument constructor, and is only ever
     * decremented.
     */
    private int              iBytesAvailable;

    private byte[]           iBuffer;
    private int              iOffset;
    private int              iLength;

    private static final int BUFFER_SIZE = 1024;

    NativeInputStream(NativeByteSource aByteSource, int aByteSourceLength) {
        iByteSource = aByteSource;
        iBytesAvailable = aByteSourceLength;
        iBuffer = new byte[BUFFER_SIZE];
    }

    NativeInputStream(NativeByteSource aByteSource) {
        this(aByteSource, 0);
    }

    public int available() throws IOException {
        return iBytesAvailable;
    }

    public void close() throws IOException {
        iByteSource.close();
    }

    public int read() throws IOException {
        if (iOffset == iLength) getBytes();

        if (iLength > 0) {
            iBytesAvailable--;

            return iBuffer[iOffset++] & 0xff;
        }

        return -1;
    }

    public int read(byte[] aBytes, int aOffset, int aLength) throws IOException {
        int nBytes = 0;

        // Loops until aLength bytes are copied or end of stream; for example, aLength 3000 with
        // full 1024-byte refills copies 1024, 1024, then 952.
        for (int i; nBytes < aLength; nBytes += i) {
            i = readInner(aBytes, aOffset + nBytes, aLength - nBytes);

            if (i < 0) {
                // Returns -1 only when nothing was copied; a partial read returns its count.
                nBytes = (nBytes == 0) ? -1 : nBytes;

                break;
            }
        }

        if (nBytes != -1) iBytesAvailable -= nBytes;

        return nBytes;
    }

    private int readInner(byte[] aBytes, int aOffset, int aLength) throws IOException {
        if (iOffset == iLength) getBytes();

        // After the refill check, iLength is zero only when the source returned no bytes.
        if (iLength == 0) return -1;

        int nBytesLeft = iLength - iOffset;
        int nBytesToCopy = (aLength > nBytesLeft) ? nBytesLeft : aLength;

        System.arraycopy(iBuffer, iOffset, aBytes, aOffset, nBytesToCopy);

        iOffset += nBytesToCopy;

        return nBytesToCopy;
    }

    private void getBytes() throws IOException {
        int nBytes = iByteSource.getBytes(iBuffer, iBuffer.length);

        if (nBytes == -1) throw new IOException();

        iLength = nBytes;
        // Resetting iOffset makes the new chunk readable from its start.
        iOffset = 0;
    }
}
