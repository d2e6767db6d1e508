/*
 * Answers every SystemAMS request locally when there is no native AMS. Lifecycle notifications do
 * nothing, and push registrations throw ConnectionNotFoundException. Messaging calls throw
 * RuntimeException. It is created by SystemAMS.initializeStandalone and never connects, so the
 * inherited native handle is never set.
 */
package com.galrara.midp.runtime;

import javax.microedition.io.ConnectionNotFoundException;

final class StandaloneSystemAMS extends SystemAMS {

    String getSecurityPolicy() {
        return "standalone";
    }

    // Lifecycle notifications
    void notifyStarting() {}
    void notifyRunning() {}
    void notifyMIDletStart(int aMIDletId) {}
    void notifyShuttingDown() {}
    void notifyShuttingDownForRestart(int aMIDletId, boolean aAuto) {}
    void notifyShutdown() {}

    // Fixed MIDlet properties
    String getProtectionDomain() { return null; }
    /**
     * Returns an empty array rather than null, the same kind of result callers get from the
     * native-backed version.
     */
    String[] getDynamicConnections() { return new String[0]; }

    // Connections
    long registerAlarm(int aMIDletId, long aWhen) throws
        ConnectionNotFoundException {
        throw new ConnectionNotFoundException();
    }
    int registerConnection(int aMIDletId, String aURI, String aFilter)
        throws ConnectionNotFoundException {
        throw new ConnectionNotFoundException();
    }
    int unregisterConnection(String aURI, int aConnId) { return 0; }

    int subscribe(String aCategory, String aSubject) {
        throw new RuntimeException("Not Supported");
    }
    void unsubscribe(int aSubscriptionId) {
        throw new RuntimeException("Not Supported");
    }
    void publish(String aCategory, String aSubject, int aVersion, byte[] aData) {
        throw new RuntimeException("Not Supported");
    }

    synchronized String findSuiteHome(String aVendor, String aSuiteName) {
        return "";
    }

    boolean platformRequest(int aMidletId, String aURL, String aClassName) { return false; }

    // Prompts
    boolean supportedp(final String[] aArgs) {
        // aArgs[0] names the requested API, and any API other than the Connection interface is
        // reported as supported; aArgs needs one element, or two when it names Connection.
        if (! "javax.microedition.io.Connection".equals(aArgs[0])) {
            return true;
        }
        // For connections aArgs[1] is the protocol, and only server sockets and datagrams are
        // refused. For example, {"javax.microedition.io.Connection", "socket"} returns true.
        if (   "serversocket".equals(aArgs[1]) ||
            "datagram".equals(aArgs[1])) {
            return false;
        }
        return true;
    }

}
