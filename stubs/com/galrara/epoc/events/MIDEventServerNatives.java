/*
 * Stand-in for the OS side of MIDEventServer: named event servers (kvm.EventServers).
 */
package com.galrara.epoc.events;

import kvm.EventServers;

final class MIDEventServerNatives {
    static int _findServer(MIDEventServer aServer, String aName) {
        return EventServers.find(aName);
    }

    static int _createServer(MIDEventServer aServer, String aName, boolean aCreateUi) {
        return EventServers.create(aName);
    }
}
