/*
 * Stand-in helper: how the other stand-ins (SMS centre, datagrams, sockets, ...) tell the system
 * AMS stand-in that a registered push connection saw activity.
 */
package kvm;

import com.galrara.midp.runtime.SystemAMSNatives;

public final class Push {
    private Push() {
    }

    /**
     * Reports that something arrived for scheme aScheme ("sms", "socket", "datagram", ...) on
     * port aPort from aSender (a phone number or an address; null lets any filter pass). If the
     * suite running in this JVM registered a push connection of that scheme and port
     * (MIDlet-Push-n or PushRegistry.registerConnection, e.g. "sms://:5000") whose filter (with
     * wildcards * and ?) lets the sender in, the suite gets event 1 (connection active) with the
     * registration's id: it starts the registered MIDlet unless it runs already, and the URI
     * counts as available for listConnections(true). Returns whether a registration matched.
     * Call it after the data is where the connection will read it. A suite that is not running
     * is not started.
     */
    public static boolean activity(String aScheme, int aPort, String aSender) {
        return SystemAMSNatives.activity(aScheme, aPort, aSender);
    }
}
