/*
 * Stream endpoint for one serial-port Bluetooth link, opened by Protocol on the client side or
 * returned by the btspp notifier's acceptAndOpen with the notifier as session and its iSymbianUID.
 * Authorization is a flag that only moves from false to true, guarded by a lock that is exposed so
 * callers can hold it across isAuthorized and setAuthorized.
 */
package com.galrara.midp.io.protocol.btspp;

import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.StreamConnectionEndPoint;
import com.galrara.gcf.URI;
import com.galrara.javax.bluetooth.BluetoothConnection;
import com.galrara.javax.bluetooth.BluetoothConnectionSession;

import java.io.IOException;

public final class ConnectionImpl 
    extends StreamConnectionEndPoint 
    implements BluetoothConnection
{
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
     * Negative codes go to the Bluetooth session check, then the base check; others come back
     * unchanged.
     */
    public int checkError( int aError ) throws IOException {
        if ( aError < 0 ){
            BluetoothConnectionSession.checkError( aError );            
            super.checkError( aError );
        } 
        return aError;
    }

}
