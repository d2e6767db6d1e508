/*
 * Stand-in for the OS side of http.Protocol's natives: the phone's HTTP sessions. A session
 * holds the event server that runs the callbacks of its transactions (HttpConnectionNativeNatives).
 */
package com.galrara.midp.io.protocol.http;

import kvm.Handles;

final class ProtocolNatives {
    /** The event server of each session. */
    static final Handles<Integer> sSessions = new Handles<>();

    static int _createHttpSession(Protocol aProtocol, int aServerHandle) {
        return sSessions.add(aServerHandle);
    }

    static void _dispose(Protocol aProtocol, int aSessionHandle) {
        sSessions.remove(aSessionHandle);
    }
}
