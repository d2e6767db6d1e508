/*
 * Stand-in for the OS side of TextMessageImpl: hands the text to the connection's peer (SmsCentre).
 */
package com.galrara.javax.wireless.messaging;

import com.galrara.gcf.Peer;

final class TextMessageImplNatives {
    static int _populateTextSmsData(TextMessageImpl aMessage, int aHandle, int aUsage, String aAddress,
            String aPayload) {
        return ((SmsCentre.MessagePeer) Peer.get(aHandle)).populate(aUsage, aAddress, true, aPayload);
    }
}
