/*
 * Stand-in for a UDP socket of the phone's IP stack: the peer of a datagram:// end point, a
 * java.net.DatagramSocket bound when the end point is made ("datagram://:port" to that port, or
 * to any free one without a port; "datagram://host:port" to any free one). A receiver thread
 * keeps what arrives until the end point receives it, reports the sender as
 * "datagram://host:port", and tells push (kvm.Push) of each datagram that arrived. A port that
 * the system AMS holds for push (HeldPorts) is taken with the datagrams that wait on it.
 */
package com.galrara.gcf.net;

import java.io.IOException;
import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.ArrayDeque;

import com.galrara.gcf.Peer;

import kvm.Push;

public final class DatagramPeer extends Peer {
    private static final int REMOTE_PORT = 100;
    private static final int LOCAL_PORT = 101;
    private static final int MAX_LENGTH = 200;
    private static final int NOMINAL_LENGTH = 201;
    /** The largest UDP payload over IPv4, and the largest that fits an Ethernet frame. */
    static final int MAX = 65507;
    private static final int NOMINAL = 1472;

    private final DatagramSocket iSocket;
    private final String iHost;
    private final int iPort;
    private final ArrayDeque<DatagramPacket> iArrived = new ArrayDeque<>();
    private DatagramPacket iReceived;
    private boolean iOutstanding;
    /** Once the socket failed or closed, what a receive ends with. */
    private int iError;

    private DatagramPeer(Object aEndPoint, int aServer, DatagramSocket aSocket, String aHost, int aPort) {
        super(aEndPoint, aServer);
        iSocket = aSocket;
        iHost = aHost;
        iPort = aPort;
    }

    /**
     * {host, port} of "datagram://host:port" (host in [] for IPv6; either may be empty), or null
     * when aAddress is not of that form or its port is not 0 to 65535.
     */
    public static String[] split(String aAddress) {
        if (aAddress == null || !aAddress.startsWith("datagram://")) {
            return null;
        }
        String authority = aAddress.substring("datagram://".length());
        int colon = authority.lastIndexOf(':');
        String host = colon < 0 ? "" : authority.substring(0, colon);
        String port = authority.substring(colon + 1);
        if (host.startsWith("[") && host.endsWith("]")) {
            host = host.substring(1, host.length() - 1);
        } else if (host.matches(".*[\\[\\]:/].*")) {
            return null;
        }
        return colon >= 0 && port.matches("[0-9]{0,5}") && (port.isEmpty() || Integer.parseInt(port) <= 65535)
                ? new String[] { host, port } : null;
    }

    /** The peer of a datagram:// URI, its socket bound; KErrArgument for a bad URI. */
    static int create(Object aEndPoint, int aServer, String aUri) {
        String[] hostPort = split(aUri);
        if (hostPort == null || (!hostPort[0].isEmpty() && hostPort[1].isEmpty())) {
            return KErrArgument;
        }
        int port = hostPort[1].isEmpty() ? 0 : Integer.parseInt(hostPort[1]);
        try {
            HeldPorts.Held held = hostPort[0].isEmpty() ? HeldPorts.take("datagram", port) : null;
            DatagramSocket socket = held != null ? (DatagramSocket) held.iSocket
                    : new DatagramSocket(hostPort[0].isEmpty() ? port : 0);
            DatagramPeer peer = new DatagramPeer(aEndPoint, aServer, socket, hostPort[0], port);
            if (held != null) {
                held.iWaiting.forEach(p -> peer.iArrived.add((DatagramPacket) p));
            }
            Thread receiver = new Thread(peer::receiveLoop, "datagram receiver");
            receiver.setDaemon(true);
            receiver.start();
            return peer.add();
        } catch (BindException e) {
            return KErrInUse;
        } catch (IOException e) {
            return code(e);
        }
    }

    private void receiveLoop() {
        for (;;) {
            DatagramPacket packet = new DatagramPacket(new byte[MAX], MAX);
            try {
                iSocket.receive(packet);
            } catch (IOException e) {
                synchronized (this) {
                    if (iError == 0) {
                        iError = code(e);
                    }
                    deliver();
                }
                return;
            }
            synchronized (this) {
                iArrived.add(packet);
                deliver();
            }
            Push.activity("datagram", iSocket.getLocalPort(), packet.getAddress().getHostAddress());
        }
    }

    /** Ends an outstanding receive with the first datagram that arrived, or with the error. */
    private void deliver() {
        if (!iOutstanding) {
            return;
        }
        if (!iArrived.isEmpty()) {
            iOutstanding = false;
            iReceived = iArrived.remove();
            InetAddress sender = iReceived.getAddress();
            String host = sender instanceof Inet6Address ? "[" + sender.getHostAddress() + "]" : sender.getHostAddress();
            callback("datagramReceivedCallback", iReceived.getLength(), "datagram://" + host + ":" + iReceived.getPort());
        } else if (iError != 0) {
            iOutstanding = false;
            callback("datagramReceivedCallback", iError, null);
        }
    }

    public synchronized int receive(byte[] aBytes, int aOffset, int aLength) {
        iOutstanding = true;
        deliver();
        return PENDING;
    }

    public synchronized int getReceivedData(byte[] aBytes, int aOffset, int aLength) {
        int count = Math.min(aLength, iReceived.getLength());
        System.arraycopy(iReceived.getData(), 0, aBytes, aOffset, count);
        return count;
    }

    public int send(byte[] aBytes, int aOffset, int aLength, String aDestination) {
        String[] hostPort = split(aDestination);
        if (hostPort == null || hostPort[0].isEmpty() || hostPort[1].isEmpty()) {
            return KErrArgument;
        }
        try {
            InetAddress address = InetAddress.getByName(hostPort[0]);
            iSocket.send(new DatagramPacket(aBytes, aOffset, aLength, address, Integer.parseInt(hostPort[1])));
            return 0;
        } catch (IOException e) {
            return code(e);
        }
    }

    /** Closes the socket; an outstanding receive ends with KErrCancel. */
    public int close() {
        synchronized (this) {
            iError = KErrCancel;
            deliver();
        }
        iSocket.close();
        if (iHost.isEmpty()) {
            HeldPorts.closed("datagram", iPort);
        }
        return 0;
    }

    public void dispose() {
        close();
    }

    public int getIntValue(int aId) {
        switch (aId) {
        case REMOTE_PORT:
            return iPort;
        case LOCAL_PORT:
            return iSocket.getLocalPort();
        case MAX_LENGTH:
            return MAX;
        case NOMINAL_LENGTH:
            return NOMINAL;
        default:
            return KErrArgument;
        }
    }

    /** Type 0 the host of the URI; 1 the local address (for all addresses, this machine's). */
    public String getAddress(int aType) {
        if (aType == 0) {
            return iHost;
        }
        InetAddress address = iSocket.getLocalAddress();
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
