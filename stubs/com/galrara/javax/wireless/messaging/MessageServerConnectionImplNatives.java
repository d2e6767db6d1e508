/*
 * Stand-in for the OS side of MessageServerConnectionImpl: the received messages of the
 * connection's peer (SmsCentre), one retrieved at a time.
 */
package com.galrara.javax.wireless.messaging;

import com.galrara.gcf.Peer;

final class MessageServerConnectionImplNatives {
    private static SmsCentre.MessagePeer peer(int aHandle) {
        return (SmsCentre.MessagePeer) Peer.get(aHandle);
    }

    static int _retrieveMessage(MessageServerConnectionImpl aConnection, int aHandle) {
        return peer(aHandle).retrieve();
    }

    static String _getRefreshedRemoteHostAddress(MessageServerConnectionImpl aConnection, int aHandle) {
        return peer(aHandle).current().iAddress();
    }

    static long _getTimestamp(MessageServerConnectionImpl aConnection, int aHandle) {
        return peer(aHandle).current().iTime();
    }

    static Object _getData(MessageServerConnectionImpl aConnection, int aHandle) {
        Object data = peer(aHandle).current().iData();
        return data instanceof byte[] bytes ? bytes.clone() : data;
    }
}
