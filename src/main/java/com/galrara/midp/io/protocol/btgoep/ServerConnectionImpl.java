/*
 * Server notifier for btgoep that serves both plain stream accepts and OBEX sessions.
 * acceptAndOpen() opens the underlying notifier on first use and returns a ConnectionImpl bound to
 * this notifier; the OBEX overloads check their arguments, wrap that stream in a ServerConnection
 * run on its own thread, and return without waiting for the session to end. close() sets iClosed
 * so later OBEX accepts fail.
 */
package com.galrara.midp.io.protocol.btgoep;

import com.galrara.gcf.URI;
import com.galrara.javax.bluetooth.BluetoothConnectionNotifier;
import com.galrara.javax.obex.DEBUG;
import com.galrara.javax.obex.ServerConnection;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.obex.Authenticator;
import javax.obex.ServerRequestHandler;
import javax.obex.SessionNotifier;

final class ServerConnectionImpl 
    extends BluetoothConnectionNotifier 
    implements StreamConnectionNotifier, SessionNotifier {
        
    final int iMaxPacketLength = 1024; 
    /**
     * Set only after super.close() returns, so if that throws, the OBEX accepts still pass
     * checkParameters.
     */
    boolean iClosed = false;       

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
        // Passing this as the session together with iSymbianUID gives the accepted link the
        // notifier's context rather than the zero used by client connections.
        return new ConnectionImpl( iUri, this, iMode, iSymbianUID );
    }
    
    public void close() throws IOException {  
        super.close();
        iClosed = true;
    }

    public Connection acceptAndOpen( ServerRequestHandler aHandler )
        throws IOException {
        checkParameters( aHandler );
        return acceptAndOpen( aHandler, null );
    }

    public Connection acceptAndOpen( ServerRequestHandler aHandler,
                                     Authenticator aAuthenticator ) throws IOException {
        DEBUG.println("Acceptor acceptAndOpen +");
        checkParameters( aHandler );
        DEBUG.println("Acceptor acceptAndOpen + ServerConnection sc = new ServerConnection");        
        ServerConnection sc = new ServerConnection( acceptAndOpen(), aHandler, aAuthenticator,  
                                   iMaxPacketLength );
        DEBUG.println("Acceptor acceptAndOpen - ServerConnection sc = new ServerConnection");
        DEBUG.println("Acceptor acceptAndOpen + new Thread(sc).run();");
        // start() runs the session on a new thread, so this call returns while the handler is
        // still serving requests.
        new Thread( sc ).start();
        DEBUG.println("Acceptor acceptAndOpen - new Thread(sc).run();");
        DEBUG.println("Acceptor acceptAndOpen -");        
        
        return sc;
    }
    
    private void checkParameters( ServerRequestHandler aHandler ) 
        throws IOException, NullPointerException { 
        // The closed check comes first, so a null handler on a closed notifier yields IOException,
        // not NullPointerException.
        if ( iClosed ) {
            DEBUG.println("Acceptor checkParameters iClosed!");
            throw new IOException();
        } 
        if( aHandler == null ){
            DEBUG.println("Acceptor checkParameters NullPointerException!");
            throw new NullPointerException();
        }
    }

}
