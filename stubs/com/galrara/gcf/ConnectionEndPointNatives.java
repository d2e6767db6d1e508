/*
 * Stand-in for the OS side of ConnectionEndPoint: each native is the operation of the handle's
 * peer in the peer table (Peer).
 */
package com.galrara.gcf;

final class ConnectionEndPointNatives {
    static int _open(ConnectionEndPoint aEndPoint, int aHandle) {
        return Peer.get(aHandle).open();
    }

    static int _close(ConnectionEndPoint aEndPoint, int aHandle) {
        return Peer.get(aHandle).close();
    }

    static void _dispose(ConnectionEndPoint aEndPoint, int aHandle) {
        Peer peer = Peer.remove(aHandle);
        if (peer != null) {
            peer.dispose();
        }
    }

    static int _getIntValue(ConnectionEndPoint aEndPoint, int aHandle, int aId) {
        return Peer.get(aHandle).getIntValue(aId);
    }

    static int _setValue(ConnectionEndPoint aEndPoint, int aHandle, int aId, int aValue) {
        return Peer.get(aHandle).setValue(aId, aValue);
    }

    static String _getAddress(ConnectionEndPoint aEndPoint, int aHandle, int aType) {
        return Peer.get(aHandle).getAddress(aType);
    }
}
