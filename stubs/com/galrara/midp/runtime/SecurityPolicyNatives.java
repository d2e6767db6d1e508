/*
 * Stand-in for the phone's security policy. A trusted suite is granted every permission the
 * runtime names; an untrusted one must ask the user for each (a user permission). The user's
 * answer is the setting kvm.prompt: granted (for the session, the default), granted_once,
 * denied or denied_once. Each prompt is logged.
 */
package com.galrara.midp.runtime;

import kvm.Futures;
import kvm.Handles;

final class SecurityPolicyNatives {
    private static final String CONNECTOR = "javax.microedition.io.Connector.";

    /** The permissions that the runtime's code asks for. */
    private static final String[] PERMISSIONS = {
        CONNECTOR + "http", CONNECTOR + "https", CONNECTOR + "socket", CONNECTOR + "serversocket",
        CONNECTOR + "datagram", CONNECTOR + "datagramreceiver", CONNECTOR + "comm",
        CONNECTOR + "file", CONNECTOR + "cbs", CONNECTOR + "sms", CONNECTOR + "rtsp",
        CONNECTOR + "bluetooth.client", CONNECTOR + "bluetooth.server",
        CONNECTOR + "irdaobex.client", CONNECTOR + "irdaobex.server",
        CONNECTOR + "tcpobex.client", CONNECTOR + "tcpobex.server",
        "javax.microedition.io.PushRegistry",
        "com.galrara.javax.microedition.midlet.platformRequest",
        "javax.wireless.messaging.sms.send", "javax.wireless.messaging.sms.receive",
        "javax.wireless.messaging.cbs.receive",
    };

    private static final String[] ANSWERS = { "denied", "denied_once", "granted", "granted_once" };

    /** Whether each policy is trusted. */
    private static final Handles<Boolean> sPolicies = new Handles<>();

    static int create(boolean aTrusted) {
        return sPolicies.add(aTrusted);
    }

    static int _initializeServer(SecurityPolicy aPolicy, int aPolicyHandle, int aServerHandle) {
        return 1;
    }

    static boolean _haveUserPermissions(int aPolicyHandle) {
        return !sPolicies.get(aPolicyHandle);
    }

    static String[] _grantedPermissions(int aPolicyHandle) {
        return sPolicies.get(aPolicyHandle) ? PERMISSIONS.clone() : new String[0];
    }

    static String[] _deniedPermissions(int aPolicyHandle) {
        return new String[0];
    }

    static String[] _userPermissions(int aPolicyHandle) {
        return sPolicies.get(aPolicyHandle) ? new String[0] : PERMISSIONS.clone();
    }

    static int _getUserAutoLaunchPermission(int aPolicyHandle, String aMIDletName, String aValue,
            String[] aClasses) {
        return answer(aMIDletName, aValue, aClasses);
    }

    static int _getUserPermission(int aPolicyHandle, String aApplicationName, String aPermission,
            String[] aArgs, int aFutureId) {
        Futures.complete(aFutureId, answer(aApplicationName, aPermission, aArgs));
        return 0;
    }

    static String[][] _getConnectionFilters(int aPolicyHandle) {
        return new String[0][];
    }

    /** The drive of a root such as "C:" (0 for A), or -1 if the phone has no such drive. */
    static int _driveForRoot(int aPolicyHandle, String aRoot) {
        if (aRoot.length() != 2 || aRoot.charAt(1) != ':' || !Character.isLetter(aRoot.charAt(0))) {
            return -1;
        }
        int drive = Character.toUpperCase(aRoot.charAt(0)) - 'A';
        return _driveAccessible(aPolicyHandle, drive) ? drive : -1;
    }

    static boolean _driveAccessible(int aPolicyHandle, int aDrive) {
        return aDrive >= 0 && aDrive < 26 && kvm.Drives.hostFile((char) ('A' + aDrive) + ":\\").isDirectory();
    }

    /** Read and write access: everything on the drives may be read and written. */
    static int _pathAccess(int aPolicyHandle, int aDrive, String aPath) {
        return FileURLHandler.READ_ACCESS | FileURLHandler.WRITE_ACCESS;
    }

    /** Paths are not moved: a path on a drive is the same path on the phone's file system. */
    static String _mapPath(int aPolicyHandle, int aDrive, String aPath, String aHome) {
        return aPath;
    }

    private static int answer(String aApplication, String aOperation, String[] aArgs) {
        String setting = java.lang.System.getProperty("kvm.prompt", "granted");
        int answer = java.util.Arrays.asList(ANSWERS).indexOf(setting);
        if (answer < 0) {
            throw new IllegalArgumentException("kvm.prompt: " + setting);
        }
        java.lang.System.err.println("[prompt] " + aApplication + ": " + aOperation + " "
                + java.util.Arrays.toString(aArgs) + " -> " + setting);
        return answer;
    }
}
