/*
 * Adapts a native character converter, known only by an int handle, to the CharConverter
 * interface. Each conversion passes the handle and the caller's array range to a static native
 * method and turns a null result into an IOException. Both conversion methods are synchronized on
 * the instance, so conversions through one converter never overlap.
 */
package com.galrara.midp.runtime;

import com.galrara.midp.io.CharConverter;

import java.io.IOException;

final class NativeCharConverter implements CharConverter {
    private int iHandle;

    NativeCharConverter(int aHandle) {
        iHandle = aHandle;
    }

    public synchronized byte[] convertFromUnicode(char[] aChars, int aOffset,
                                     int aLength) throws IOException {
        byte[] bytes = _convertFromUnicode(iHandle, aChars, aOffset, aLength);

        // A null array is the only failure signal from native code, and it becomes an IOException
        // with no message.
        if (bytes == null) {
            throw new IOException();
        }

        return bytes;
    }

    public synchronized char[] convertToUnicode(byte[] aBytes, int aOffset,
                                   int aLength, boolean aStreaming) throws IOException {
        char[] chars = _convertToUnicode(iHandle, aBytes, aOffset, aLength, aStreaming);

        if (chars == null) {
            throw new IOException();
        }

        return chars;
    }

    /**
     * Releases the native converter; iHandle keeps its old value afterwards.
     */
    void registeredFinalize() {
        _finalize(iHandle);
    }

    private static native byte[] _convertFromUnicode(int aHandle, char[] aChars,
                                      int aOffset, int aLength);

    private static native char[] _convertToUnicode(int aHandle, byte[] aBytes,
                                    int aOffset, int aLength,
                                    boolean aStreaming);

    private static native void _finalize(int aHandle);
}
