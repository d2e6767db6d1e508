/*
 * Stand-in for the OS side of DatagramImpl: the check of a datagram address,
 * "datagram://host:port" (the host may be empty, the port is 0 to 65535).
 */
package com.galrara.midp.io.protocol.datagram;

import com.galrara.gcf.Peer;
import com.galrara.gcf.net.DatagramPeer;

final class DatagramImplNatives {
    static int _isValidURI(DatagramImpl aDatagram, String aAddress) {
        String[] hostPort = DatagramPeer.split(aAddress);
        return hostPort != null && !hostPort[1].isEmpty() ? 0 : Peer.KErrArgument;
    }
}
