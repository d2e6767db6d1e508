/*
 * Daemon thread whose run passes the server handle it was given to the native _run method.
 */
package com.galrara.epoc.events;

import com.galrara.lcdjava.lang.ThreadExtensions;

final class MIDEventHandler extends Thread {
    private final int iServer;

    MIDEventHandler(int aServer) {
        iServer = aServer;
        ThreadExtensions.setDaemon(this, true);
    }

    public void run() {
        _run(iServer);
    }

    private native void _run(int aServer);
}
