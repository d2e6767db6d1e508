/*
 * Declares a closeable source that fills byte arrays from native HTTP data.
 */
package com.galrara.midp.io.protocol.http;

import java.io.IOException;

interface NativeHttpByteSource
{
    void closeByteSource();
    int getBytes( byte[] aDest, int aExpectedLen ) throws IOException;
}
