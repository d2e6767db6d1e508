/*
 * Stand-in for the OS side of IrTinyTpConnectionSession: the phone's IrDA stack (this device's
 * address is the setting kvm.irda.address). Its session makes the peer of each new end point:
 * for a notifier ("irdaobex://localhost;ias=NAME"), a server (RadioServerPeer) registered under
 * this device's address and its IAS name (the "ias" parameter, default "OBEX"); for a client, a
 * stream link (RadioStreamPeer) to the server of that IAS name on any device
 * ("irdaobex://discover...") or on one ("irdaobex://addr.HHHHHHHH").
 */
package com.galrara.midp.io.protocol.irdaobex;

import java.util.List;
import java.util.Properties;

import com.galrara.gcf.Peer;
import com.galrara.gcf.ServerConnectionEndPoint;
import com.galrara.javax.bluetooth.RadioServerPeer;
import com.galrara.javax.bluetooth.RadioStreamPeer;

import kvm.Radio;

final class IrTinyTpConnectionSessionNatives {
    static int _createPeer(IrTinyTpConnectionSession aSession, int aServer, int aMIDletSuiteId,
            int aMIDletSuiteIncarnation) {
        return new Session(aServer).add();
    }

    private static final class Session extends Peer.Session {
        Session(int aServer) {
            super(aServer);
        }

        public int createConnection(Object aEndPoint, String aUri, int aUid) {
            String host = Radio.authority(aUri);
            String ias = Radio.params(aUri).getOrDefault("ias", "OBEX");
            String address = Radio.irdaAddress();
            if (aEndPoint instanceof ServerConnectionEndPoint) {
                Properties entry = new Properties();
                entry.setProperty("ias", ias);
                return new RadioServerPeer(aEndPoint, iServer, List.of(address + ".ias." + ias), entry,
                        client -> new RadioStreamPeer(client, iServer, address, null)).add();
            }
            String server;
            if (host.startsWith("discover")) {
                server = "*.ias." + ias;
            } else if (host.matches("addr\\.[0-9A-Fa-f]{8}")) {
                server = host.substring(5).toUpperCase() + ".ias." + ias;
            } else {
                return Peer.KErrArgument;
            }
            return new RadioStreamPeer(aEndPoint, iServer, address, server).add();
        }
    }
}
