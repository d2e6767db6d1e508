/*
 * Stand-in for the OS side of CBSConnectionSession: the session of cbs:// peers (SmsCentre).
 */
package com.galrara.javax.wireless.messaging;

final class CBSConnectionSessionNatives {
    static int _createPeer(CBSConnectionSession aSession, int aServer, int aSuiteId, int aIncarnation) {
        return new SmsCentre.Session(aServer, true).add();
    }
}
