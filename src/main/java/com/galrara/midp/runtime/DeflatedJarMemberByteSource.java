/*
 * Reads one deflated JAR member through a native instance built from the archive's file handle,
 * the data offset and the compressed and uncompressed sizes. iHandle holds that instance, and 0
 * means none or closed.
 */
package com.galrara.midp.runtime;

import java.io.IOException;

final class DeflatedJarMemberByteSource
        implements JarMemberInputStream, NativeByteSource
//##############################################################################
{
    private int iHandle;
    private int iLength;

    DeflatedJarMemberByteSource(
    //##############################################################################
            int aFileHandle,
            int aDataOffset,
            int aCompressedSize,
            int aUncompressedSize)
            throws IOException
    {
        iHandle = _makeInstance(aFileHandle, aDataOffset, aCompressedSize, aUncompressedSize);
        // A zero handle from native code means creation failed, so the object is never left half
        // built.
        if (iHandle == 0) {
            throw new IOException();
        }
        // Length reports the uncompressed size, which is the number of bytes readers will see.
        iLength = aUncompressedSize;
    }

    public void close()
    //##############################################################################
    {
        // Zeroing the handle makes a second close do nothing and makes later getBytes calls throw.
        if (iHandle != 0) {
            _destroyInstance(iHandle);
            iHandle = 0;
        }
    }

    public int getBytes(
    //##############################################################################
            byte[] aBytes,
            int aLength)
            throws IOException
    {
        if (iHandle == 0) {
            // Disallowed: reading a closed stream
            throw new IOException();
        }

        // Returns whatever count the native read reports for this call.
        return _getBytes(iHandle, aBytes, aLength);
    }

    public int handle()
    //##############################################################################
    {
        return iHandle;
    }

    public int length()
    //##############################################################################
    {
        return iLength;
    }

    private native int _makeInstance(
            int aFileHandle,
            int aDataOffset,
            int aCompressedSize,
            int aUncompressedSize);

    private native void _destroyInstance(int aHandle);

    private native int _getBytes(
            int aHandle,
            byte[] aBytes,
            int aLength);
}
