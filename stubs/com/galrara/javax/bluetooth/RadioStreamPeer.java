/*
 * Stand-in for a stream link of the phone's Bluetooth or IrDA stack (btspp, btgoep, irdaobex):
 * a socket to another radio's server (kvm.Radio), connected by open() for a client or accepted
 * by a RadioServerPeer, read and written as a stream (StreamPeer).
 */
package com.galrara.javax.bluetooth;

import java.io.IOException;
import java.net.Socket;

import com.galrara.gcf.StreamPeer;

import kvm.Radio;

public final class RadioStreamPeer extends StreamPeer implements Radio.Link {
    private final String iAddress;
    private final String iServerName;
    private volatile String iRemote = "";

    /** A link of this device's aAddress; to the server registered as aServerName, or null when accepted. */
    public RadioStreamPeer(Object aEndPoint, int aServer, String aAddress, String aServerName) {
        super(aEndPoint, aServer);
        iAddress = aAddress;
        iServerName = aServerName;
    }

    public int open() {
        return Radio.connect(iServerName, this);
    }

    public String hello() {
        return iAddress + " 0 0";
    }

    public boolean join(Socket aSocket, String[] aRemote) throws IOException {
        iRemote = aRemote[0];
        attach(aSocket);
        return true;
    }

    public String getAddress(int aType) {
        return aType == 0 ? iRemote : iAddress;
    }
}
