package com.galrara.midp.io.protocol.btspp;

import com.galrara.gcf.URI;
import com.galrara.javax.bluetooth.BluetoothConnectionNotifier;

import java.io.IOException;

import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Notifier for btspp. Each accept yields a stream ConnectionImpl carrying this notifier's UID.
 */
final class ServerConnectionImpl 
    extends BluetoothConnectionNotifier 
    implements StreamConnectionNotifier {

    ServerConnectionImpl( URI aUri, int aMode ) throws IOException {
        super( aUri, aMode );  
    }

    public StreamConnection acceptAndOpen() throws IOException {
        // The transport notifier is opened on the first accept, only while iState is INITIAL. The check
        // runs under the close lock.
        synchronized ( iCloseOperation.getLock() ){
            if ( iState == INITIAL ){
                open();
            }
        }
        return new ConnectionImpl( iUri, this, iMode, iSymbianUID );
    }

}
