package com.galrara.midp.io.protocol.btl2cap;

import com.galrara.gcf.URI;
import com.galrara.javax.bluetooth.BluetoothConnectionNotifier;

import java.io.IOException;

import javax.bluetooth.L2CAPConnection;
import javax.bluetooth.L2CAPConnectionNotifier;

/**
 * Notifier for btl2cap. Each accept yields a datagram ConnectionImpl tied to this notifier.
 */
final class ServerConnectionImpl 
    extends BluetoothConnectionNotifier 
    implements L2CAPConnectionNotifier {

    ServerConnectionImpl( URI aUri, int aMode ) throws IOException {
        super( aUri, aMode );  
    }


    public L2CAPConnection acceptAndOpen() throws IOException {
        // The transport notifier is opened on the first accept, only while iState is INITIAL. The check
        // runs under the close lock.
        synchronized ( iCloseOperation.getLock() ){
            if ( iState == INITIAL ){
                open();
            }
        }
        ConnectionImpl connection = new ConnectionImpl( iUri, this, iMode, iSymbianUID );
        // Native initialisation must run before the connection is returned. A failure surfaces
        // here as an IOException.
        connection.init();
        
        return connection;
    }

}
