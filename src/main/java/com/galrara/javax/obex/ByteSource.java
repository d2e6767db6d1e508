package com.galrara.javax.obex;

import java.io.IOException;
import java.io.InputStream;

/**
 * Where a ByteSourceStream reads from.
 */
interface ByteSource {
    /** @return the number of bytes read, or -1 at the end */
    int readBytes(byte[] aBuffer, int aOffset, int aLength) throws IOException;

    void streamClosed(InputStream aStream) throws IOException;
}
