/*
 * Buffered input stream over a StreamConnectionEndPoint. Reads refill iBuffer from the end point
 * when it is used up and copy out of it. The common path loops in fillBytes to gather more, while
 * the Bluetooth path returns what one refill gives. With mark support on, mark() allocates a
 * replay buffer that the first read after it fills in one go; reads are then served from it and
 * reset() rewinds it. Close uses a separate lock object.
 */
package com.galrara.gcf;

import java.io.IOException;
import java.io.InputStream;

public class NativeInputStream extends InputStream {

    protected boolean iIsClosed;

    protected final StreamConnectionEndPoint iEndPoint;

    /**
     * Marker -2, kept apart from -1, which means end of stream. iMarkFuncBufferPos at this value
     * means no mark; iMarkFuncBytesTotal at this value with a set position means a mark was taken
     * but its buffer is not yet filled. checkMarkAndResetCase also returns it to send a read to
     * the stream.
     */
    protected static final int MARK_NOT_SET = -2;

    protected final Object iCloseLock;

    private final byte[] iSingleByte;

    /**
     * Refill buffer: iBufferLength counts its valid bytes and iBufferOffset is the next one to
     * hand out. A length of -1 records end of stream and sticks, since -1 never equals the offset,
     * so no further refill happens.
     */
    private final byte[] iBuffer;

    private int iBufferLength;
    private int iBufferOffset;

    private boolean iSupportMarkAndReset;
    
    private boolean iBtsppConnection;

    /**
     * Replay state: valid bytes run from 0 to iMarkFuncBytesTotal, and iMarkFuncBufferPos is the
     * next one to return.
     */
    private byte[] iMarkFuncBuffer;
    private int iMarkFuncBufferPos;
    private int iMarkFuncBytesTotal;

    NativeInputStream( final StreamConnectionEndPoint anEndPoint, final Object aCloseLock ) {
        this( anEndPoint, aCloseLock, false, false );
    }

    protected NativeInputStream( final StreamConnectionEndPoint anEndPoint, final Object aCloseLock, 
    final boolean aSupportMarkAndReset, final boolean aBtsppConnection ) {
        iEndPoint = anEndPoint;
        iCloseLock = aCloseLock;
        iIsClosed = false;
        iSingleByte = new byte[1];
        iBuffer = new byte[StreamConnectionEndPoint.BUFFER_SIZE];

        iSupportMarkAndReset = aSupportMarkAndReset;
        iBtsppConnection = aBtsppConnection;
        iMarkFuncBuffer = null;
        iMarkFuncBufferPos = MARK_NOT_SET;
        iMarkFuncBytesTotal = MARK_NOT_SET;
    }
    
    /**
     * Counts only bytes left in iBuffer and asks the end point only when it is empty; bytes held
     * in a mark buffer are not counted.
     */
    public synchronized int available( ) throws IOException {
        throwIfClosed( );
        
        if ( iBufferOffset < iBufferLength )
        {
            return ( iBufferLength - iBufferOffset );
        }
        
        
        return iEndPoint.available( );
    }
    
    /**
     * & 0xff maps the signed byte to 0..255, so byte -1 is returned as 255, keeping -1 for end of
     * stream.
     */
    public synchronized int read( ) throws IOException {
        if ( this.read( iSingleByte, 0, 1 ) == -1 ) {
            return -1;
        }
        
        return iSingleByte[0] & 0xff;
    }

    public synchronized int read( final byte[] aBytes, int aOffset, int aLength )
    throws IOException {
        if( iBtsppConnection ) {
            return blueToothRead( aBytes, aOffset, aLength );
        }
        else {
            return commonRead( aBytes, aOffset, aLength );
        }
    }    
    /**
     * At most one refill per call, and the result is capped at what remains: with 10 bytes
     * buffered and 7 used, a request for 5 returns 3. Mark and reset are not applied on this path.
     */
    private int blueToothRead( final byte[] aBytes, int aOffset, final int aLength )
    throws IOException {
        throwIfClosed();
        StreamConnectionEndPoint.checkIOParams( aBytes, aOffset, aLength );
        
        if ( aLength == 0 ) {
            return 0;
        }

        if ( iBufferLength == iBufferOffset ) {
            
            iBufferLength = iEndPoint.readBytes( iBuffer );
            iBufferOffset = 0;     
        }
        
        if ( iBufferLength == -1 ) {
            return -1;
        }
        
        final int nBytes;
        if ( ( iBufferOffset + aLength ) <= iBufferLength ) {
            nBytes = aLength;
        } else {
            nBytes = iBufferLength - iBufferOffset;
        }

        System.arraycopy( iBuffer,
                          iBufferOffset,
                          aBytes,
                          aOffset, 
                          nBytes);
        
        iBufferOffset += nBytes;
        return nBytes;
    }
    
    private int commonRead( final byte[] aBytes, int aOffset, final int aLength )
    throws IOException {
        throwIfClosed();
        StreamConnectionEndPoint.checkIOParams( aBytes, aOffset, aLength );
        
        if ( aLength == 0 ) {
            return 0;
        }

        // checkMarkAndResetCase gives -1 for end of stream, MARK_NOT_SET when no replay data
        // applies so the stream is read through fillBytes, or else the count it has already
        // copied.
        int retValue = checkMarkAndResetCase( aBytes, aOffset, aLength );
        if( -1 != retValue ) {
            if( MARK_NOT_SET == retValue ) {
                return fillBytes( aBytes, aOffset, aLength );
            }
            else {
                return retValue;
            }
        }

        return -1;
    }

    /**
     * Loops until all aLength bytes are copied or a read yields nothing; a stream without mark
     * support (a socket, a serial port) stops as well once it has bytes and no more have arrived,
     * as its peer may send no more until it gets an answer. It returns -1 only if no byte was
     * copied at all.
     */
    private synchronized int fillBytes( final byte[] aBytes, int aOffset, int aLength )
    throws IOException {
      int bytesRead = 0;
      while( 0 < aLength ) {
          int numRead = readFromBuffer( aBytes, aOffset, aLength );
          if( 0 < numRead ) {
             bytesRead += numRead;
             aOffset += numRead;
             aLength -= numRead;
             if( !iSupportMarkAndReset && iBufferOffset == iBufferLength
                 && iEndPoint.available( ) == 0 ) {
                break;
             }
          }
          else {
             if( 0 == bytesRead ) {
                return -1;
             }
             break;
          }
      }

      return bytesRead;
    }

    /**
     * Refills iBuffer only when it is used up, then copies the smaller of aLength and the
     * remaining bytes. For example, 100 bytes buffered at offset 90 and a request for 20 yields
     * 10.
     */
    private synchronized int readFromBuffer( final byte[] aBytes, final int aOffset, final int aLength )
    throws IOException {
        if ( aLength == 0 ) {
            return 0;
        }

        if ( iBufferLength == iBufferOffset ) {

            iBufferLength = iEndPoint.readBytes( iBuffer );
            iBufferOffset = 0;
        }

        if ( iBufferLength == -1 ) {
            return -1;
        }

        final int nBytes;
        if ( ( iBufferOffset + aLength ) <= iBufferLength ) {
            nBytes = aLength;
        } else {
            nBytes = iBufferLength - iBufferOffset;
        }

        System.arraycopy( iBuffer,
                          iBufferOffset,
                          aBytes,
                          aOffset,
                          nBytes );

        iBufferOffset += nBytes;
        return nBytes;
    }

    /**
     * Synchronizes on iCloseLock rather than on this stream, so it can proceed while another
     * thread holds the stream's monitor inside a read. A second close does nothing.
     */
    public void close( ) throws IOException {
        synchronized ( iCloseLock ) {
            if ( !iIsClosed ) {
                iIsClosed = true;
                iEndPoint.cancelRead( );
            }
        }
    }

    public boolean isClosed( ) {
        synchronized ( iCloseLock ) {
            return iIsClosed;
        }
    }

    protected synchronized void throwIfClosed() throws IOException {
        if ( iIsClosed ) {
            throw new IOException( StreamConnectionEndPoint.CLOSED_MSG );
        }
    }

    public boolean markSupported( ) {
        return iSupportMarkAndReset;
    }

    /**
     * Does nothing without mark support or for a limit of 0 or less. If replay data is already
     * loaded, its unread bytes move to the start of a new buffer at least as large as both them
     * and the limit. With 10 loaded, 6 read and mark(3), the 4 unread bytes go into a 4-byte
     * buffer and the position becomes 4. The total is then unset, so the next read fills the
     * buffer after the carried bytes.
     */
    public synchronized void mark( int aReadLimit ) {
        if( false == iSupportMarkAndReset ) {
            return;
        }
        if( 0 >= aReadLimit ) {
            return;
        }
        if( MARK_NOT_SET != iMarkFuncBytesTotal ) {
            int j = 0;
            byte[] tmpByteArray = null;
            if(( aReadLimit <= iMarkFuncBytesTotal ) && ( aReadLimit != iMarkFuncBytesTotal )) {
                if( aReadLimit < iMarkFuncBytesTotal ) {
                    int notReadBytes = iMarkFuncBytesTotal - iMarkFuncBufferPos;
                    if( notReadBytes <= aReadLimit ) {
                        tmpByteArray = new byte[ aReadLimit ];
                    }
                    else {
                        tmpByteArray = new byte[ notReadBytes ];
                    }
                }
            }
            else {
                tmpByteArray = new byte[ aReadLimit ];
            }
            for( int i=iMarkFuncBufferPos; i < iMarkFuncBytesTotal; i++,j++ ) {
                tmpByteArray[j] = iMarkFuncBuffer[i];
            }
            iMarkFuncBufferPos = j;
            iMarkFuncBuffer = tmpByteArray;
            iMarkFuncBytesTotal = MARK_NOT_SET;
        }
        else {
            iMarkFuncBuffer = new byte[aReadLimit];
            iMarkFuncBufferPos = 0;
            iMarkFuncBytesTotal = MARK_NOT_SET;
        }
    }

    public synchronized void reset( ) throws IOException {
        if( MARK_NOT_SET == iMarkFuncBufferPos ) {
            throw new IOException( "Point of the mark() operation is invalid" );
        }
        // The next read replays from the start of the mark buffer. Before the first read after
        // mark there is nothing to replay, and the position stays after the carried bytes.
        if( MARK_NOT_SET != iMarkFuncBytesTotal ) {
            iMarkFuncBufferPos = 0;
        }
    }

    /**
     * Serves a read from the mark buffer while a mark is in force, loading that buffer first if
     * needed.
     */
    private int checkMarkAndResetCase( final byte[] aBytes, int aOffset, final int aLength )
    throws IOException {
        int newPos = 0;

        if( MARK_NOT_SET == iMarkFuncBufferPos ) {
            return iMarkFuncBufferPos; 
        }
        else if( MARK_NOT_SET == iMarkFuncBytesTotal ) {
            // First read after mark: the whole mark buffer is filled at once, blocking until it is
            // full or a read yields nothing. At end of stream the carried bytes are still served.
            int retBytes = fillBytes( iMarkFuncBuffer, iMarkFuncBufferPos, iMarkFuncBuffer.length - iMarkFuncBufferPos );
            if( retBytes == -1 ) {
                if( 0 == iMarkFuncBufferPos ) {
                    return -1;
                }
                retBytes = 0;
            }
            iMarkFuncBytesTotal = retBytes + iMarkFuncBufferPos;
            iMarkFuncBufferPos = 0;
        }

        // Replay is used up: the caller reads the stream directly, and the mark stays so reset()
        // can still rewind.
        if( iMarkFuncBufferPos == iMarkFuncBytesTotal ) {
            return MARK_NOT_SET;
        }
        // The request runs past the replay data, so the remaining replay bytes are copied and the
        // rest comes straight from the stream. If that adds any bytes the mark is dropped, as they
        // were never buffered and cannot be replayed. For example, with 8 loaded, 5 read and a
        // request for 6, 3 bytes come from the buffer, up to 3 come from the stream, and 6 is
        // returned if all arrive.
        if( iMarkFuncBufferPos + aLength > iMarkFuncBytesTotal ) {
            newPos = 0;
            while( iMarkFuncBufferPos < iMarkFuncBytesTotal ) {
             aBytes[ aOffset
                     + newPos
                   ] = iMarkFuncBuffer[ iMarkFuncBufferPos ];
              iMarkFuncBufferPos++;
              newPos++;
            }
            int retValue = fillBytes( aBytes, (aOffset + newPos),( aLength - newPos ));
            // Nothing from the stream still returns the replayed bytes, so this case is not end of
            // stream.
            if( retValue == -1 ) {
               retValue = 0;
            }
            if(( retValue + iMarkFuncBufferPos ) > iMarkFuncBytesTotal ) {
                iMarkFuncBufferPos = MARK_NOT_SET;
                iMarkFuncBytesTotal = MARK_NOT_SET;
                iMarkFuncBuffer = null;
            }
            return retValue + newPos;
        }
        else if( iMarkFuncBufferPos + aLength <= iMarkFuncBytesTotal ) {
            int limit = iMarkFuncBufferPos + aLength;
            newPos = 0;
            for( int i = iMarkFuncBufferPos; i < limit; i++ ) {
                aBytes[ aOffset + newPos ] = iMarkFuncBuffer[ i ];
                iMarkFuncBufferPos++;
                newPos++;
            }
            return newPos;
        }
        else {
            return 0;
        }
    }
}
