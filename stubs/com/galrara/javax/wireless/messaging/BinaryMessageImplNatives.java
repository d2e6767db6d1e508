/*
 * Stand-in for the OS side of BinaryMessageImpl: hands the bytes to the connection's peer
 * (SmsCentre).
 */
package com.galrara.javax.wireless.messaging;

import com.galrara.gcf.Peer;

final class BinaryMessageImplNatives {
    static int _populateBinarySmsData(BinaryMessageImpl aMessage, int aHandle, int aUsage, String aAddress,
            byte[] aPayload) {
        return ((SmsCentre.MessagePeer) Peer.get(aHandle)).populate(aUsage, aAddress, false, aPayload);
    }
}
