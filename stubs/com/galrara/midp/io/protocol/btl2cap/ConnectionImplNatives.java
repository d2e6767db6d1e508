/*
 * Stand-in for the OS side of btl2cap.ConnectionImpl: the state of its L2CAP link
 * (com.galrara.javax.bluetooth.L2CAPPeer).
 */
package com.galrara.midp.io.protocol.btl2cap;

import com.galrara.gcf.Peer;
import com.galrara.javax.bluetooth.L2CAPPeer;

final class ConnectionImplNatives {
    /** An accepted link's MTUs were agreed before its accept completed: 0. */
    static int _init(ConnectionImpl aConnection, int aHandle) {
        return 0;
    }

    static boolean _ready(ConnectionImpl aConnection, int aHandle) {
        return ((L2CAPPeer) Peer.get(aHandle)).ready();
    }
}
