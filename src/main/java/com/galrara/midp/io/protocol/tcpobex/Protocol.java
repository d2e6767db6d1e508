package com.galrara.midp.io.protocol.tcpobex;

import com.galrara.gcf.GCFConnector;
import com.galrara.gcf.ProtocolBase;
import com.galrara.gcf.URI;
import com.galrara.javax.obex.Acceptor;
import com.galrara.javax.obex.ClientConnection;
import com.galrara.javax.obex.DEBUG;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * Protocol for OBEX over TCP. Opens the underlying socket connection
 * and wraps it in an OBEX client or server connection.
 **/
public final class Protocol extends ProtocolBase {
	
    int iServerHandle =  GCFConnector.getServerHandle();
	int iSessionHandle = 0;
	
	/**
	 * Constructs the protocol object for OBEX over TCP.
	 */
	public Protocol() {
	    super("tcpobex.client","tcpobex.server");
	}

    /** 
     * Opens a socket connection for the URI and wraps it in an OBEX connection.
     * @param aUri
     * @param aMode
     * @param aTimeouts
     * @return Connection - an OBEX acceptor for server URIs, an OBEX client connection otherwise
     * @throws IOException
     **/
    public Connection openConnection(URI aUri, int aMode, boolean aTimeouts) throws IOException {

        DEBUG.println("openConnection Tcpobex, aURI: " + aUri);

        Connection connection = null;

        // replace the scheme by "socket", keeping the rest of the URI from the ':' on
        int index = aUri.toString().indexOf(":");
        String connectionUri = "socket" + aUri.toString().substring(index, aUri.toString().length());

        DEBUG.println("parsed Connection URI : " + connectionUri);

        // Both MTUs are 0x1000 (4096 bytes). The server side is given only the receive MTU, and
        // the client side only the transmit MTU.
        int receiveMtu = 0x1000;
        int transmitMtu = 0x1000;

        if (isServerConnection(aUri)) {

            StreamConnectionNotifier streamConnNotifier =
                (StreamConnectionNotifier) Connector.open(connectionUri);

            connection = new Acceptor(streamConnNotifier, receiveMtu);


        } else {

            StreamConnection streamConn =
                (StreamConnection) Connector.open(connectionUri);

            connection = new ClientConnection(streamConn, transmitMtu);

        }


        return connection;
    }

	/**
	 * Whether this is a stream connection.
	 * @param aUri
	 * @return boolean - always true.
	 */
	public boolean isStreamConnection(URI aUri) {
	    return true;
	}

	/**
	 * Whether this is a server connection.
	 * @param aUri
	 * @return boolean - true if the URI has no host.
	 */
	public boolean isServerConnection(URI aUri) {
	    // An empty host marks a server URI. A null host would throw NullPointerException here.
	    return (aUri.getHost().length() == 0);
	}
}
