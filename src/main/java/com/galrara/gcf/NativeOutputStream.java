package com.galrara.gcf;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream over a stream end point: a write returns once the end point has written all its
 * bytes. Closing cancels a pending write and lets the end point finish a deferred close.
 */
public class NativeOutputStream extends OutputStream {

    private final StreamConnectionEndPoint iEndPoint;

    /**
     * Supplied by the caller; close and isClosed take this lock, not the stream's own monitor,
     * so close can run while a write waits.
     */
    private final Object iCloseLock;

    private final byte[] iSingleByte = new byte[1];

    private boolean iIsClosed;

    NativeOutputStream( final StreamConnectionEndPoint anEndPoint, final Object aCloseLock ) {
        iEndPoint = anEndPoint;
        iCloseLock = aCloseLock;
    }

    public synchronized void write( final int aByte ) throws IOException {
        iSingleByte[0] = (byte) aByte;
        write( iSingleByte, 0, 1 );
    }

    public synchronized void write( final byte[] aBytes, final int aOffset, final int aLength )
    throws IOException {
        if ( isClosed( ) ) {
            throw new IOException( ConnectionEndPoint.CLOSED_MSG );
        }
        StreamConnectionEndPoint.checkIOParams( aBytes, aOffset, aLength );
        iEndPoint.writeBytes( aBytes, aOffset, aLength );
    }

    public void close( ) throws IOException {
        synchronized ( iCloseLock ) {
            if ( !iIsClosed ) {
                iIsClosed = true;
                iEndPoint.cancelWrite( );
            }
        }
    }

    public boolean isClosed( ) {
        synchronized ( iCloseLock ) {
            return iIsClosed;
        }
    }
}
