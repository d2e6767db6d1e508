/*
 * Wraps a native file handle as a NativeByteSource: open stores the handle returned for a path,
 * and close, getBytes, length and seek pass that stored handle to native methods. iHandle starts
 * at zero, so open must succeed before the other calls. SET, CURRENT and END are the whence values
 * seek passes on.
 */
package com.galrara.midp.runtime;

import java.io.IOException;

class NativeFile implements NativeByteSource {
    protected int  iHandle;

    static final int       SET     = 0;
    static final int       CURRENT = 1;
    static final int       END     = 2;

    public void close() {
        _close(iHandle);
    }

    public int getBytes(byte[] aBuffer, int aLength) throws IOException {
        return _getBytes(iHandle, aBuffer, aLength);
    }

    void open(String aPath) throws IOException {
        if (aPath == null) throw new IOException();

        iHandle = _open(aPath);

        // A zero handle means the native open failed.
        if (iHandle == 0) throw new IOException();
    }

    int length() {
        return _length(iHandle);
    }

    void seek(int aOffset, int aWhence) throws IOException {
        // Only a negative native result counts as failure; any other value is ignored.
        if (_seek(iHandle, aOffset, aWhence) < 0) throw new IOException();
    }

    private native void _close(int aHandle);

    private native int _open(String aPath);

    private native int _getBytes(int aHandle, byte[] aBuffer, int aLength);

    private native int _length(int aHandle);

    private native int _seek(int aHandle, int aOffset, int aWhence);
}
