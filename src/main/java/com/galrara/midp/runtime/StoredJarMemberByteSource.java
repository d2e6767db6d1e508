/*
 * Reads a stored JAR member through a native instance built over a file handle, a data offset and
 * a size. iHandle is zero after close, and later getBytes calls then throw IOException. close can
 * be called more than once.
 */
package com.galrara.midp.runtime;

import java.io.IOException;

final class StoredJarMemberByteSource
    implements JarMemberInputStream, NativeByteSource {

    private int iHandle;
    private int iLength;

    StoredJarMemberByteSource(
        int aFileHandle, int aDataOffset, int aSize)
        throws IOException {
        // A zero handle means native creation failed, so the constructor throws and no object with
        // a dead handle is returned.
        iHandle = _makeInstance(aFileHandle, aDataOffset, aSize);
        if (iHandle == 0) {
            throw new IOException();
        }
        iLength = aSize;
    }

    public void close() {
        if (iHandle != 0) {
            _destroyInstance(iHandle);
            iHandle = 0;
        }
    }

    public int getBytes(byte[] aBytes, int aLength)
        throws IOException {
        if (iHandle == 0) {
            throw new IOException();
        }
        return _getBytes(iHandle, aBytes, aLength);
    }

    public int handle() {
        return iHandle;
    }

    public int length() {
        return iLength;
    }

    private native int _makeInstance(
        int aFileHandle, int aDataOffset, int aSize);
    private native void _destroyInstance(int aHandle);
    private native int _getBytes(int aHandle, byte[] aBytes, int aLength);

}
