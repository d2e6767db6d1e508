package com.galrara.midp.io.protocol.socket;

import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.ServerConnectionEndPoint;
import com.galrara.gcf.URI;

import java.io.IOException;

import javax.microedition.io.ServerSocketConnection;
import javax.microedition.io.StreamConnection;

/**
 * A server socket; each accepted connection is a SocketConnectionImpl whose session is this end
 * point.
 */
final class ServerSocketConnectionImpl extends ServerConnectionEndPoint implements ServerSocketConnection
{
    private final URI iUri;

    ServerSocketConnectionImpl(ConnectionSession aSession, URI aUri, int aMode) throws IOException
    {
        super(aSession, aUri, aMode);
        iUri = aUri;
    }

    /**
     * Waits for a client; throws IOException once this server socket is closed.
     */
    public StreamConnection acceptAndOpen() throws IOException
    {
        return new SocketConnectionImpl(this, iUri, iMode);
    }
}
