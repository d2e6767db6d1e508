/*
 * Stand-in for the OS side of ConnectionSessionBase: a session of the peer table (Peer.Session)
 * makes the peer of each new end point.
 */
package com.galrara.gcf;

final class ConnectionSessionBaseNatives {
    static int _createConnection(ConnectionSessionBase aSession, int aSessionHandle, Object aEndPoint,
            String aUri, int aUid) {
        return Peer.session(aSessionHandle).createConnection(aEndPoint, aUri, aUid);
    }

    static void _dispose(ConnectionSessionBase aSession, int aSessionHandle) {
        Peer.removeSession(aSessionHandle);
    }
}
