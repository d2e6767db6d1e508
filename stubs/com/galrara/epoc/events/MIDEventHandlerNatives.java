/*
 * Stand-in for the OS side of MIDEventHandler: the thread runs its server's callbacks.
 */
package com.galrara.epoc.events;

import kvm.EventServers;

final class MIDEventHandlerNatives {
    static void _run(MIDEventHandler aHandler, int aServer) {
        EventServers.run(aServer);
    }
}
