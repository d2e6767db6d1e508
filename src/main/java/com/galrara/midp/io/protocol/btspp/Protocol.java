/*
 * Opens btspp connections: empty or localhost hosts yield a ServerConnectionImpl that opens on its
 * first accept, and any other host yields a ConnectionImpl on the shared Bluetooth session, opened
 * before it is returned as the stream connection.
 */
package com.galrara.midp.io.protocol.btspp;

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
        String Uri="";
        if ( isServerConnection( aUri ) ) {
          //Remove "localhost" from the URI so the server notifier gets an empty host.
          Uri = aUri.toString();            
          int localhostpos = Uri.indexOf( "localhost" );
          if (localhostpos != -1){
              String UriChop = Uri.substring(0,localhostpos);
              UriChop = UriChop.concat(Uri.substring(localhostpos+9,Uri.length()));
              aUri = new URI( UriChop );
          }                    
                    
          return new ServerConnectionImpl( aUri, aMode );
        }
        else {                
            ConnectionSession session = BluetoothConnectionSession.getSession();
            ConnectionImpl connection = new ConnectionImpl( aUri, session, aMode );
            connection.open();                    
            return connection;
        }                
        
    }
    
    /**
     * Reports a stream protocol for every URI, server or client.
     */
    public boolean isStreamConnection( URI aUri ) {
        return true;
    }
        
    protected boolean isServerConnection( URI aUri ){
        String host = aUri.getHost();
        return ( host.equals( "localhost" ) || host.equals( "" ) );
    }

}
