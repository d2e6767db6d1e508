/*
 * Stand-in for a TCP socket of the phone's IP stack: the peer of a socket:// end point, a
 * java.net.Socket, connected by open() or accepted by a ServerSocketPeer; "socket://:port" makes
 * a ServerSocketPeer.
 */
package com.galrara.gcf.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import com.galrara.gcf.StreamPeer;

final class SocketPeer extends StreamPeer {
    private static final int DELAY = 0;
    private static final int LINGER = 1;
    private static final int KEEPALIVE = 2;
    private static final int RCVBUF = 3;
    private static final int SNDBUF = 4;
    private static final int REMOTE_PORT = 100;
    private static final int LOCAL_PORT = 101;

    private final String iHost;
    private final int iPort;

    SocketPeer(Object aEndPoint, int aServer, String aHost, int aPort) {
        super(aEndPoint, aServer);
        iHost = aHost;
        iPort = aPort;
    }

    /**
     * The peer for "socket://host:port" (client) or "socket://:port" (server, a port of 0 or none
     * for any); KErrArgument for a URI without a valid port.
     */
    static int create(Object aEndPoint, int aServer, String aUri) {
        String authority = aUri.substring(aUri.indexOf("//") + 2);
        int colon = authority.lastIndexOf(':');
        if (colon < 0) {
            return KErrArgument;
        }
        String host = authority.substring(0, colon);
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        }
        String portText = authority.substring(colon + 1);
        boolean digits = portText.matches("[0-9]{1,5}");
        int port = digits ? Integer.parseInt(portText) : 0;
        if (port > 65535) {
            return KErrArgument;
        }
        if (host.isEmpty()) {
            return digits || portText.isEmpty() ? new ServerSocketPeer(aEndPoint, aServer, port).add()
                    : KErrArgument;
        }
        return port > 0 ? new SocketPeer(aEndPoint, aServer, host, port).add() : KErrArgument;
    }

    /** Connects now: 1, or the error. */
    public int open() {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(iHost, iPort));
            attach(socket);
            return 1;
        } catch (IOException e) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            return code(e);
        }
    }

    public int getIntValue(int aId) {
        Socket socket = socket();
        try {
            switch (aId) {
            case DELAY:
                return socket.getTcpNoDelay() ? 0 : 1;
            case LINGER:
                return Math.max(socket.getSoLinger(), 0);
            case KEEPALIVE:
                return socket.getKeepAlive() ? 1 : 0;
            case RCVBUF:
                return socket.getReceiveBufferSize();
            case SNDBUF:
                return socket.getSendBufferSize();
            case REMOTE_PORT:
                return socket.getPort();
            case LOCAL_PORT:
                return socket.getLocalPort();
            default:
                return KErrArgument;
            }
        } catch (IOException e) {
            return code(e);
        }
    }

    /** Sets an option: 0, or KErrArgument for a negative value. */
    public int setValue(int aId, int aValue) {
        if (aValue < 0) {
            return KErrArgument;
        }
        Socket socket = socket();
        try {
            switch (aId) {
            case DELAY:
                socket.setTcpNoDelay(aValue == 0);
                break;
            case LINGER:
                socket.setSoLinger(aValue != 0, aValue);
                break;
            case KEEPALIVE:
                socket.setKeepAlive(aValue != 0);
                break;
            case RCVBUF:
                socket.setReceiveBufferSize(aValue);
                break;
            case SNDBUF:
                socket.setSendBufferSize(aValue);
                break;
            default:
                return KErrArgument;
            }
            return 0;
        } catch (IllegalArgumentException e) {
            return KErrArgument;
        } catch (IOException e) {
            return code(e);
        }
    }

    public String getAddress(int aType) {
        Socket socket = socket();
        return (aType == 0 ? socket.getInetAddress() : socket.getLocalAddress()).getHostAddress();
    }
}
