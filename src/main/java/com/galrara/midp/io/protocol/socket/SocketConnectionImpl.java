package com.galrara.midp.io.protocol.socket;

import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.StreamConnectionEndPoint;
import com.galrara.gcf.URI;

import java.io.IOException;

import javax.microedition.io.SocketConnection;

/**
 * A TCP connection, opened by the client or accepted by a server socket (then the server socket
 * is its session). The socket options are values of the end point, by their option ids.
 */
final class SocketConnectionImpl extends StreamConnectionEndPoint implements SocketConnection
{
    SocketConnectionImpl(ConnectionSession aSession, URI aUri, int aMode) throws IOException
    {
        super(aSession, aUri, aMode);
    }

    /**
     * A negative value is refused by the native side (IllegalArgumentException).
     */
    public void setSocketOption(byte aOption, int aValue) throws IOException
    {
        checkOption(aOption);
        setValue(aOption, aValue);
    }

    public int getSocketOption(byte aOption) throws IOException
    {
        checkOption(aOption);
        return getIntValue(aOption);
    }

    private static void checkOption(byte aOption)
    {
        // the ids of other values (such as the ports) are no socket options
        if (aOption < DELAY || aOption > SNDBUF)
        {
            throw new IllegalArgumentException("Invalid option: " + aOption);
        }
    }
}
