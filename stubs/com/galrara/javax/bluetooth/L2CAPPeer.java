/*
 * Stand-in for an L2CAP link of the phone's Bluetooth stack (btl2cap): a socket to another
 * radio's server (kvm.Radio) that carries packets as frames (a 16-bit length, then the bytes).
 * The MTUs are agreed when the link starts: each side sends at most the transmit MTU it asked
 * for, or else the other side's receive MTU, and the link fails if a side asks to send more
 * than the other receives. A packet longer than the transmit MTU is cut to it; a receive takes
 * the next packet whole, dropping what does not fit.
 */
package com.galrara.javax.bluetooth;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.util.LinkedList;

import com.galrara.gcf.Peer;

import kvm.Radio;

public final class L2CAPPeer extends Peer implements Radio.Link {
    private static final int RECEIVE_MTU = 0;
    private static final int TRANSMIT_MTU = 1;

    private final String iAddress;
    private final String iServerName;
    private final int iReceiveMTU;
    private final int iAskedTransmitMTU;
    private final LinkedList<byte[]> iPackets = new LinkedList<>();
    private int iTransmitMTU;
    private Socket iSocket;
    private DataOutputStream iOut;
    private String iRemote = "";
    private byte[] iReceived;
    private boolean iWaiting;
    private boolean iEnded;

    /**
     * A link of this device's aAddress, to the server registered as aServerName (null when
     * accepted), with its receive MTU and the transmit MTU asked for (0 for none).
     */
    public L2CAPPeer(Object aEndPoint, int aServer, String aAddress, String aServerName, int aReceiveMTU,
            int aTransmitMTU) {
        super(aEndPoint, aServer);
        iAddress = aAddress;
        iServerName = aServerName;
        iReceiveMTU = aReceiveMTU;
        iAskedTransmitMTU = aTransmitMTU;
    }

    public int open() {
        return Radio.connect(iServerName, this);
    }

    public String hello() {
        return iAddress + " " + iReceiveMTU + " " + iAskedTransmitMTU;
    }

    public boolean join(Socket aSocket, String[] aRemote) throws IOException {
        int remoteReceive = Integer.parseInt(aRemote[1]);
        if (iAskedTransmitMTU > remoteReceive || Integer.parseInt(aRemote[2]) > iReceiveMTU) {
            return false;
        }
        DataInputStream in = new DataInputStream(aSocket.getInputStream());
        synchronized (this) {
            iTransmitMTU = iAskedTransmitMTU > 0 ? iAskedTransmitMTU : remoteReceive;
            iRemote = aRemote[0];
            iSocket = aSocket;
            iOut = new DataOutputStream(new BufferedOutputStream(aSocket.getOutputStream()));
        }
        Thread reader = new Thread(() -> read(in), "l2cap reader");
        reader.setDaemon(true);
        reader.start();
        return true;
    }

    private void read(DataInputStream aIn) {
        try {
            for (;;) {
                byte[] packet = new byte[aIn.readUnsignedShort()];
                aIn.readFully(packet);
                synchronized (this) {
                    if (iWaiting) {
                        iWaiting = false;
                        iReceived = packet;
                        callback("datagramReceivedCallback", packet.length, iRemote);
                    } else {
                        iPackets.add(packet);
                    }
                }
            }
        } catch (IOException e) {
            synchronized (this) {
                iEnded = true;
                if (iWaiting) {
                    iWaiting = false;
                    callback("datagramReceivedCallback", KErrDisconnected, iRemote);
                }
            }
        }
    }

    /** The next packet's count at once if one is queued; else PENDING until one comes. */
    public synchronized int receive(byte[] aBytes, int aOffset, int aLength) {
        if (!iPackets.isEmpty()) {
            return copy(iPackets.removeFirst(), aBytes, aOffset, aLength);
        }
        if (iEnded) {
            return KErrDisconnected;
        }
        iWaiting = true;
        return PENDING;
    }

    public synchronized int getReceivedData(byte[] aBytes, int aOffset, int aLength) {
        int count = copy(iReceived, aBytes, aOffset, aLength);
        iReceived = null;
        return count;
    }

    private static int copy(byte[] aPacket, byte[] aBytes, int aOffset, int aLength) {
        int count = Math.min(aPacket.length, aLength);
        System.arraycopy(aPacket, 0, aBytes, aOffset, count);
        return count;
    }

    public int send(byte[] aBytes, int aOffset, int aLength, String aDestination) {
        DataOutputStream out;
        int count;
        synchronized (this) {
            out = iOut;
            count = Math.min(aLength, iTransmitMTU);
        }
        try {
            synchronized (out) {
                out.writeShort(count);
                out.write(aBytes, aOffset, count);
                out.flush();
            }
            return 0;
        } catch (IOException e) {
            return code(e);
        }
    }

    public synchronized boolean ready() {
        return !iPackets.isEmpty();
    }

    /** Closes the socket; a pending receive ends with KErrCancel. */
    public int close() {
        Socket socket;
        synchronized (this) {
            iEnded = true;
            if (iWaiting) {
                iWaiting = false;
                callback("datagramReceivedCallback", KErrCancel, iRemote);
            }
            socket = iSocket;
        }
        try {
            if (socket != null) {
                socket.close();
            }
            return 0;
        } catch (IOException e) {
            return code(e);
        }
    }

    public void dispose() {
        close();
    }

    public synchronized int getIntValue(int aId) {
        switch (aId) {
        case RECEIVE_MTU:
            return iReceiveMTU;
        case TRANSMIT_MTU:
            return iTransmitMTU;
        default:
            return KErrArgument;
        }
    }

    public synchronized String getAddress(int aType) {
        return aType == 0 ? iRemote : iAddress;
    }
}
