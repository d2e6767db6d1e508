/*
 * Stand-in for the OS side of InternetConnectionSession: the internet session of the peer table,
 * which makes a peer for each new end point by the URI's scheme ("socket" and "datagram"; another
 * scheme of this session adds its case).
 */
package com.galrara.gcf.net;

import com.galrara.gcf.Peer;

final class InternetConnectionSessionNatives {
    static int _createPeer(InternetConnectionSession aSession, int aServer, int aMIDletSuiteId,
            int aMIDletSuiteIncarnation) {
        return new Session(aServer).add();
    }

    private static final class Session extends Peer.Session {
        Session(int aServer) {
            super(aServer);
        }

        public int createConnection(Object aEndPoint, String aUri, int aUid) {
            String scheme = aUri.substring(0, aUri.indexOf(':'));
            switch (scheme) {
            case "socket":
                return SocketPeer.create(aEndPoint, iServer, aUri);
            case "datagram":
                return DatagramPeer.create(aEndPoint, iServer, aUri);
            default:
                return Peer.KErrNotSupported;
            }
        }
    }
}
