package com.galrara.midp.io.protocol.socket;

import com.galrara.gcf.ConnectionEndPoint;
import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.ProtocolBase;
import com.galrara.gcf.URI;
import com.galrara.gcf.net.InternetConnectionSession;
import com.galrara.midp.runtime.MIDletSuiteAMS;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.ConnectionNotFoundException;

/**
 * The socket protocol: "socket://host:port" opens a TCP connection (a SocketConnection), and
 * "socket://:port" (or "socket://:" for a port of the system's choice) a server socket (a
 * ServerSocketConnection), under the permission "serversocket".
 */
public final class Protocol extends ProtocolBase
{
    public Protocol()
    {
        super("socket", "serversocket", true);
    }

    /**
     * Opens the connection: a client is connected, a server socket bound, before it is returned.
     * A host or port that the native side cannot use gives IllegalArgumentException.
     */
    public Connection openConnection(URI aUri, int aMode, boolean aTimeouts)
            throws IOException
    {
        ConnectionSession session = InternetConnectionSession.getSession();
        ConnectionEndPoint conn;
        if (isServerConnection(aUri))
        {
            // the server socket must be supported by the suite
            if (!MIDletSuiteAMS.supportedp(new String[] {"javax.microedition.io.Connection", "serversocket"}))
            {
                throw new ConnectionNotFoundException(aUri.toString());
            }
            conn = new ServerSocketConnectionImpl(session, aUri, aMode);
        }
        else
        {
            conn = new SocketConnectionImpl(session, aUri, aMode);
        }
        conn.open();
        return conn;
    }

    /**
     * An empty host means a server socket.
     */
    protected boolean isServerConnection(URI aUri)
    {
        return (aUri.getHost().length() == 0);
    }

    /**
     * A client connection has streams; a server socket has none.
     */
    public boolean isStreamConnection(URI aUri)
    {
        return !isServerConnection(aUri);
    }
}
