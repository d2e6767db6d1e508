/*
 * Stand-in for a listening TCP socket of the phone's IP stack: the peer of a "socket://:port"
 * end point, a java.net.ServerSocket on all addresses; each accept makes a SocketPeer. A port
 * that the system AMS holds for push (HeldPorts) is taken with the connections that wait on it.
 */
package com.galrara.gcf.net;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import com.galrara.gcf.ConnectionEndPoint;
import com.galrara.gcf.Peer;

final class ServerSocketPeer extends Peer {
    private static final int LOCAL_PORT = 101;

    private final int iPort;
    private volatile ServerSocket iSocket;
    private HeldPorts.Held iHeld;

    ServerSocketPeer(Object aEndPoint, int aServer, int aPort) {
        super(aEndPoint, aServer);
        iPort = aPort;
    }

    /** Binds now: 1, KErrInUse for a port taken, or the error. */
    public int open() {
        try {
            iHeld = HeldPorts.take("socket", iPort);
            iSocket = iHeld != null ? (ServerSocket) iHeld.iSocket : new ServerSocket(iPort);
            return 1;
        } catch (BindException e) {
            return KErrInUse;
        } catch (IOException e) {
            return code(e);
        }
    }

    public int accept(ConnectionEndPoint aClient) {
        SocketPeer client = new SocketPeer(aClient, iServer, null, 0);
        int handle = client.add();
        // A connection that waited on the held port comes first.
        Socket waiting = iHeld == null ? null : (Socket) iHeld.iWaiting.poll();
        ServerSocket server = iSocket;
        Thread acceptor = new Thread(() -> {
            int status = 0;
            try {
                client.attach(waiting != null ? waiting : server.accept());
            } catch (IOException e) {
                status = server.isClosed() ? KErrCancel : code(e);
            }
            callback("acceptCompleteCallback", status);
        }, "peer acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
        return handle;
    }

    /** Closes now; a pending accept ends with KErrCancel. */
    public int close() {
        try {
            if (iSocket != null) {
                iSocket.close();
                HeldPorts.closed("socket", iPort);
            }
            return 0;
        } catch (IOException e) {
            return code(e);
        }
    }

    public int getIntValue(int aId) {
        return aId == LOCAL_PORT ? iSocket.getLocalPort() : KErrArgument;
    }

    /** The local address; for all addresses, this machine's. */
    public String getAddress(int aType) {
        InetAddress address = iSocket.getInetAddress();
        try {
            if (address.isAnyLocalAddress()) {
                address = InetAddress.getLocalHost();
            }
        } catch (IOException e) {
            address = InetAddress.getLoopbackAddress();
        }
        return address.getHostAddress();
    }
}
