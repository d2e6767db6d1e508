/*
 * Datagram endpoint for an L2CAP link with the same UID, authorization-flag and error-check
 * handling as the stream variants. Client connections are readied by open() from Protocol, while
 * accepted ones get init(), which runs the native setup on iNativePeerHandle; MTU queries, send,
 * receive and ready delegate to the base endpoint or to native code on that handle.
 */
package com.galrara.midp.io.protocol.btl2cap;

import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.DatagramConnectionEndPoint;
import com.galrara.gcf.URI;
import com.galrara.javax.bluetooth.BluetoothConnection;
import com.galrara.javax.bluetooth.BluetoothConnectionSession;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;

final class ConnectionImpl 
    extends DatagramConnectionEndPoint 
    implements L2CAPConnection, BluetoothConnection
{
    /**
     * Selectors passed to getIntValue to choose which MTU the native side reports.
     */
    private static final int GET_RECEIVE_MTU       = 0;
    private static final int GET_TRANSMIT_MTU      = 1;

    private int iSymbianUID;
    private boolean iAuthorized;
    private Object iAuthorizationLock;
    
    ConnectionImpl( URI aUri, ConnectionSession aSession, int aMode ) throws IOException {
        this( aUri, aSession, aMode, 0 );
    }
    
    ConnectionImpl( URI aUri, ConnectionSession aSession, int aMode, 
                    int aSymbianUID ) throws IOException {
        super( aSession, aUri, aMode );
        
        iSymbianUID = aSymbianUID;
        iAuthorizationLock = new Object();
    }    
    
    /**
     * Called by the server notifier right after it builds the connection; a negative native result
     * goes through checkError.
     */
    void init() throws IOException {
        checkError( _init( iNativePeerHandle ) );
    }
    
    private native int _init( int aHandle );

    public int getReceiveMTU() throws IOException {
        return getIntValue( GET_RECEIVE_MTU );
    }

    public int getTransmitMTU() throws IOException {
        return getIntValue( GET_TRANSMIT_MTU );
    }

    public void send( byte[] aData ) throws IOException {
        sendDatagram( aData, null );
    }

    public int receive( byte[] aInBuf ) throws IOException {
        return receiveDatagram( aInBuf );
    }

    public boolean ready() throws IOException {
        boolean isReady = false;
        // Holding the close lock while running ensureOpen and querying the handle keeps the two
        // steps together.
        synchronized ( iCloseOperation.getLock() ){
            ensureOpen();
            isReady = _ready( iNativePeerHandle );
        }
        return isReady;
    }
    
    private native boolean _ready( int aHandle );
    
    public int getSymbianUID(){
        return iSymbianUID;
    }
    
    public Object getAuthorizationLock(){
        return iAuthorizationLock;
    }

    public boolean isAuthorized(){
        synchronized ( iAuthorizationLock ){
            return iAuthorized;
        }
    }
    public void setAuthorized(){
        synchronized ( iAuthorizationLock ){
            iAuthorized = true;
        }
    }
    
    /**
     * Same rule as the stream endpoints: negative codes get the Bluetooth check before the base
     * check, and others return unchanged.
     */
    public int checkError( int aError ) throws IOException {
        if ( aError < 0 ){
            BluetoothConnectionSession.checkError( aError );            
            super.checkError( aError );
        } 
        return aError;
    }

}
