/*
 * Stand-in for the OS side of SMSConnectionSession: the session of sms:// peers, and the service
 * centre's number (SmsCentre).
 */
package com.galrara.javax.wireless.messaging;

import com.galrara.gcf.Peer;

import kvm.EventServers;

final class SMSConnectionSessionNatives {
    static int _createPeer(SMSConnectionSession aSession, int aServer, int aSuiteId, int aIncarnation) {
        return new SmsCentre.Session(aServer, false).add();
    }

    static void _getServiceCentreNum(SMSConnectionSession aSession, int aHandle) {
        Peer.post(EventServers.find("java-comms"), aSession, "serviceCentreNumCallback", 0, SmsCentre.smsc());
    }
}
