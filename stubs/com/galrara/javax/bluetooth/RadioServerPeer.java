/*
 * Stand-in for a server of the phone's Bluetooth or IrDA stack: the peer of a notifier (btspp,
 * btgoep, btl2cap, irdaobex). Opened, it listens on a local TCP port and registers it in the
 * radio registry (kvm.Radio) under the first free one of its names (an RFCOMM channel, an L2CAP
 * PSM or an IAS name); each accept waits for a client that joins a new link peer.
 */
package com.galrara.javax.bluetooth;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Properties;
import java.util.function.Function;

import com.galrara.gcf.ConnectionEndPoint;
import com.galrara.gcf.Peer;

import kvm.Radio;

public final class RadioServerPeer extends Peer {
    private final Iterable<String> iNames;
    private final Properties iEntry;
    private final Function<Object, Radio.Link> iLinks;
    private ServerSocket iSocket;
    private String iName;
    private boolean iClosed;

    /** A server registered as the first free one of aNames with aEntry; aLinks makes the peer of an accepted end point. */
    public RadioServerPeer(Object aEndPoint, int aServer, Iterable<String> aNames, Properties aEntry,
            Function<Object, Radio.Link> aLinks) {
        super(aEndPoint, aServer);
        iNames = aNames;
        iEntry = aEntry;
        iLinks = aLinks;
    }

    /**
     * Listens and registers on the first open; later ones (IrDA's notifier opens on each accept)
     * find it done. 1, KErrInUse if every name is taken, or the error.
     */
    public synchronized int open() {
        if (iClosed) {
            return KErrDisconnected;
        }
        if (iSocket != null) {
            return 1;
        }
        try {
            ServerSocket socket = Radio.listen(0);
            iEntry.setProperty("port", "" + socket.getLocalPort());
            for (String name : iNames) {
                if (Radio.register(name, iEntry)) {
                    iSocket = socket;
                    iName = name;
                    return 1;
                }
            }
            socket.close();
            return KErrInUse;
        } catch (IOException e) {
            return code(e);
        }
    }

    /** Waits on a thread for a client whose terms agree; clients that fail to join are dropped. */
    public int accept(ConnectionEndPoint aClient) {
        Radio.Link link = iLinks.apply(aClient);
        int handle = link.add();
        ServerSocket server;
        synchronized (this) {
            server = iSocket;
        }
        Thread acceptor = new Thread(() -> {
            int status;
            for (;;) {
                Socket socket;
                try {
                    socket = server.accept();
                } catch (IOException e) {
                    status = server.isClosed() ? KErrCancel : code(e);
                    break;
                }
                try {
                    if (Radio.answer(socket, link)) {
                        status = 0;
                        break;
                    }
                    socket.close();
                } catch (IOException e) {
                    // a client gone in the middle: wait for the next
                }
            }
            callback("acceptCompleteCallback", status);
        }, "radio acceptor");
        acceptor.setDaemon(true);
        acceptor.start();
        return handle;
    }

    /** Unregisters and stops listening; a pending accept ends with KErrCancel. */
    public synchronized int close() {
        iClosed = true;
        if (iName != null) {
            Radio.unregister(iName);
        }
        try {
            if (iSocket != null) {
                iSocket.close();
            }
            return 0;
        } catch (IOException e) {
            return code(e);
        }
    }

    public void dispose() {
        close();
    }
}
