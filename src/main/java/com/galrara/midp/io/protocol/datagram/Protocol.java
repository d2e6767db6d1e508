package com.galrara.midp.io.protocol.datagram;

import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.ProtocolBase;
import com.galrara.gcf.URI;
import com.galrara.gcf.net.InternetConnectionSession;
import com.galrara.midp.runtime.MIDletSuiteAMS;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;

/**
 * The datagram protocol implementation. This class implements the open connection 
 * method from the ProtocolBase class for opening up a UDP connection.
 *
 */
public final class Protocol extends ProtocolBase
{
    /**
     * Public constructor as defined in ProtocolBase
     */
    public Protocol() 
    { 
        super("datagram", "datagramreceiver", true);
    }

    /**
     * Open a datagram connection
     * 
     * @param aUri URI of the connection
     * @param aMode access mode of the connection
     * @param aTimeouts timeouts
     * @return the datagram connection
     * @throws IOException
     */
    public Connection openConnection(URI aUri, int aMode, boolean aTimeouts)
            throws IOException
    { 
        // the datagram protocol must be supported by the suite
        if (!MIDletSuiteAMS.supportedp(new String[] {"javax.microedition.io.Connection", "datagram"})) 
        {
            // A suite that does not support datagram connections gets ConnectionNotFoundException,
            // as if the protocol did not exist.
            throw new ConnectionNotFoundException(aUri.toString());
        }
        
        // get a connection
        ConnectionSession session = InternetConnectionSession.getSession ();
        // Unlike cbs and comm, open() is not called on the connection before it is returned.
        return new UDPDatagramConnectionImpl (session, aUri, aMode, aTimeouts);
    }
    
    /**
     * True if host part of the URI is empty string, which means it's a server 
     * connection.
     * 
     * @param aUri URI of the connection
     * @return true if host part of the URI is empty string
     */
    protected boolean isServerConnection(URI aUri) 
    {
        // Only an empty host string marks a server connection. getHost() must not return null
        // here, or length() throws.
        return (aUri.getHost().length() == 0);
    }

}
