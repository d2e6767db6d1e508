package com.galrara.midp.runtime;

import java.io.IOException;

/**
 * A source of bytes held by native code, read through a NativeInputStream.
 */
interface NativeByteSource {
    /**
     * Reads up to aLength bytes into aBuffer; returns the count, 0 at the end, or a negative
     * value on error.
     */
    int getBytes(byte[] aBuffer, int aLength) throws IOException;

    void close();
}
