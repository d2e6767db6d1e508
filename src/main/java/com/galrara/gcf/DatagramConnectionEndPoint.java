/*
 * Adds datagram receive and send to ConnectionEndPoint. Both check the access mode, then call a
 * native method under the close lock that either finishes at once or returns Integer.MAX_VALUE and
 * completes later through a callback. A pending receive finishes in two steps:
 * datagramReceivedCallback records the sender's address and wakes the reader, which then copies
 * the data in with _getReceivedData.
 */
package com.galrara.gcf;

import java.io.IOException;

import javax.microedition.io.Connector;

public abstract class DatagramConnectionEndPoint
extends ConnectionEndPoint {

  /**
   * Sender address of the latest completed pending receive, set by datagramReceivedCallback before
   * the waiting reader is woken.
   */
  protected String iRemoteAddressReceived;

  public DatagramConnectionEndPoint( final ConnectionSession aSession,
                                     final URI aUri,
                                     final int aMode )
  throws IOException {
    super( aSession, aUri, aMode );
  }
 
  protected int receiveDatagram( final byte[] aDatagram )
  throws IOException {
    return this.receiveDatagram( aDatagram, 0, aDatagram.length );
  }

  protected int receiveDatagram( final byte[] aDatagram,
                                 final int aOffset,
                                 final int aLength )
  throws IOException {
    // The read lock and monitor are held for the whole call, so receives on one end point run one
    // at a time.
    this.checkMode( Connector.READ );
    int bytesReceived = 0;
    synchronized ( iReadOperation.getLock( ) ) {
      synchronized ( iReadOperation ) {
        int status;
        synchronized ( iCloseOperation.getLock( ) ) {
          ensureOpen( );
          status = this._receive( this.iNativePeerHandle,
                                  aDatagram,
                                  aOffset,
                                  aLength );
        }
        // A non-pending status is the byte count received at once; for example, 12 returns 12
        // without waiting.
        checkError( status );
        if ( status == Integer.MAX_VALUE ) {
          iReadOperation.waitForCompletion( );
          checkError( iReadOperation.getResult( ) );
          // ensureOpen is checked again because the end point may have been closed while this
          // thread waited.
          synchronized ( iCloseOperation.getLock( ) ) {
            ensureOpen( );
            bytesReceived = this._getReceivedData( this.iNativePeerHandle,
                                                   aDatagram,
                                                   aOffset,
                                                   aLength );
          }
          checkError( bytesReceived );
        } else {
          bytesReceived = status;
        }
      }
    }
    return bytesReceived;
  }

  protected native int _receive( final int aHandle,
                                 final byte[] aDatagram,
                                 final int aOffset,
                                 final int aLength );

  protected native int _getReceivedData( final int aHandle,
                                         final byte[] aDatagram,
                                         final int aOffset,
                                         final int aLength );
  /**
   * Stores the address before completing the read, so the waiter sees it when it wakes.
   */
  private void datagramReceivedCallback( final int aStatus,
                                         final String aRemoteAddress ) {
    this.iRemoteAddressReceived = aRemoteAddress;
    this.readCompleteCallback( aStatus );
  }

  /**
   * Sends the whole array from offset 0.
   */
  protected void sendDatagram( final byte[] aDatagram,
                               final String aDestination )
  throws IOException {
    this.sendDatagram( aDatagram, 0, aDatagram.length, aDestination );
  }

  protected void sendDatagram( final byte[] aDatagram,
                               final int aOffset,
                               final int aLength,
                               final String aDestination )
  throws IOException {
    this.checkMode( Connector.WRITE );
    synchronized ( iWriteOperation.getLock( ) ) {
      int status = 0;
      synchronized ( iWriteOperation ) {
        synchronized ( iCloseOperation.getLock( ) ) {
          ensureOpen( );
          status = this._send( this.iNativePeerHandle,
                               aDatagram, aOffset, aLength, aDestination );
        }
        // A pending send waits for writeCompleteCallback and throws on a negative final status; an
        // immediate send just returns.
        checkError( status );
        if ( status == Integer.MAX_VALUE ) {
          iWriteOperation.waitForCompletion( );
          checkError( iWriteOperation.getResult( ) );
        }
      }
    }
  }

  protected native int _send( final int aHandle,
                              final byte[] aDatagram,
                              final int aOffset,
                              final int aLength,
                              final String aDestination );
}
