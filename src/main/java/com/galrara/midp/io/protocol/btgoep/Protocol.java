/*
 * Opens btgoep connections: a URI whose host is empty or localhost becomes an unopened
 * ServerConnectionImpl, and any other host gets a ConnectionImpl on the shared Bluetooth session
 * that is opened at once and wrapped in an OBEX ClientConnection. isServerConnection decides the
 * branch, and both branches hand back a Connection for the caller to use.
 */
package com.galrara.midp.io.protocol.btgoep;

import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.GCFConnector;
import com.galrara.gcf.ProtocolBase;
import com.galrara.gcf.URI;
import com.galrara.javax.bluetooth.BluetoothConnectionSession;
import com.galrara.javax.obex.ClientConnection;

import java.io.IOException;

import javax.microedition.io.Connection;

public final class Protocol extends ProtocolBase {
  
    int iServerHandle = GCFConnector.getServerHandle();
    int iSessionHandle = 0;
    
    public Protocol() {
        super( "bluetooth.client", "bluetooth.server" );
    }

    public Connection openConnection( URI aUri, int aMode, boolean aTimeouts ) 
        throws IOException {
        System.out.println("openConnection btgoep, aURI: " + aUri );
        Connection rfCommConnection = null;
        
        System.out.println("parsed Connection URI : " + aUri );
        if ( isServerConnection( aUri ) ) {
          //Remove "localhost" from the URI so the server notifier gets an empty host.
          String Uri = aUri.toString();            
          int localhostpos = Uri.indexOf( "localhost" );
          if (localhostpos != -1){
              String UriChop = Uri.substring(0,localhostpos);
              UriChop = UriChop.concat(Uri.substring(localhostpos+9,Uri.length()));
              aUri = new URI( UriChop );
          }                    
                    
          rfCommConnection = new ServerConnectionImpl( aUri, aMode );
        }
        else {                
            ConnectionSession session = BluetoothConnectionSession.getSession();
            ConnectionImpl connection = new ConnectionImpl( aUri, session, aMode );
            connection.open();                    
            // The same 1024-byte limit is used as iMaxPacketLength on the server side.
            int maxPacketLength = 1024;
            rfCommConnection = new ClientConnection( connection, maxPacketLength );
        }                
        return rfCommConnection;
        
    }
    
    public boolean isStreamConnection( URI aUri ) {
        return true;
    }
        
    public boolean isServerConnection( URI aUri ){   
        String host = aUri.getHost();
        return ( host.equals( "localhost" ) || host.equals( "" ) );
    }

}
