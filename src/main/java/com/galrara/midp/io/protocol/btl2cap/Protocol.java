/*
 * Opens btl2cap connections, returning an unopened ServerConnectionImpl when the host is empty or
 * localhost and otherwise an opened ConnectionImpl on the shared Bluetooth session, unwrapped
 * because the L2CAP endpoint is itself the Connection.
 */
package com.galrara.midp.io.protocol.btl2cap;

import com.galrara.gcf.ConnectionEndPoint;
import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.ProtocolBase;
import com.galrara.gcf.URI;
import com.galrara.javax.bluetooth.BluetoothConnectionSession;

import java.io.IOException;

import javax.microedition.io.Connection;

public final class Protocol extends ProtocolBase {
  
    public Protocol() {
        super( "bluetooth.client", "bluetooth.server" );
    }

    public Connection openConnection( URI aUri, int aMode, boolean aTimeouts ) 
        throws IOException {
        
        ConnectionEndPoint connection = null;
        if ( isServerConnection( aUri ) ) {
          //Remove "localhost" from the URI so the server notifier gets an empty host.
          String Uri = aUri.toString();            
          int localhostpos = Uri.indexOf( "localhost" );
          if (localhostpos != -1){
              String UriChop = Uri.substring(0,localhostpos);
              UriChop = UriChop.concat(Uri.substring(localhostpos+9,Uri.length()));
              aUri = new URI( UriChop );
          }                    
                    
          connection = new ServerConnectionImpl( aUri, aMode );
        }
        else {                
            ConnectionSession session = BluetoothConnectionSession.getSession();
            connection = new ConnectionImpl( aUri, session, aMode );
            // The client link is opened here, unlike the server notifier, which waits for its
            // first acceptAndOpen.
            connection.open();                  
        }                
        return connection;
    }

    protected boolean isServerConnection( URI aUri ){
        String host = aUri.getHost();
        return ( host.equals( "localhost" ) || host.equals( "" ) );
    }

}
