/*
 * Stand-in for the OS side of CommConnectionSession: the serial session of the peer table, which
 * makes a CommPeer for each new comm: end point.
 */
package com.galrara.javax.comm;

import com.galrara.gcf.Peer;

final class CommConnectionSessionNatives {
    static int _createPeer(CommConnectionSession aSession, int aServer, int aMIDletSuiteId,
            int aMIDletSuiteIncarnation) {
        return new Session(aServer).add();
    }

    private static final class Session extends Peer.Session {
        Session(int aServer) {
            super(aServer);
        }

        public int createConnection(Object aEndPoint, String aUri, int aUid) {
            return CommPeer.create(aEndPoint, iServer, aUri);
        }
    }
}
