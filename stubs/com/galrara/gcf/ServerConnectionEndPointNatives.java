/*
 * Stand-in for the OS side of ServerConnectionEndPoint: the accept of the handle's peer (Peer).
 */
package com.galrara.gcf;

final class ServerConnectionEndPointNatives {
    static int _accept(ServerConnectionEndPoint aServer, int aHandle, ConnectionEndPoint aClient) {
        return Peer.get(aHandle).accept(aClient);
    }
}
