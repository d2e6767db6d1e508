/*
 * Stand-in for the OS side of CommConnectionImpl: the baud rate of the handle's serial port
 * (CommPeer).
 */
package com.galrara.midp.io.protocol.comm;

import com.galrara.gcf.Peer;
import com.galrara.javax.comm.CommPeer;

final class CommConnectionImplNatives {
    static int _getBaudRate(CommConnectionImpl aConnection, int aHandle) {
        return ((CommPeer) Peer.get(aHandle)).getBaudRate();
    }

    static int _setBaudRate(CommConnectionImpl aConnection, int aHandle, int aRate) {
        return ((CommPeer) Peer.get(aHandle)).setBaudRate(aRate);
    }
}
