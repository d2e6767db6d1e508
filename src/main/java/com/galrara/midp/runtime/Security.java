package com.galrara.midp.runtime;

import java.util.Hashtable;

/**
 * The permission checks of the running suite, against the lists of its security policy. A user
 * permission is asked of the user; answers for the session are kept.
 */
public final class Security {
    private static MIDletSuite sMIDletSuite;
    private static SecurityPolicy sPolicy;
    private static Hashtable sGranted = new Hashtable();
    private static Hashtable sDenied = new Hashtable();
    private static Hashtable sUser = new Hashtable();

    /** The user's answers kept for the session, by permission. */
    private static Hashtable sAnswers = new Hashtable();

    private Security() {
    }

    static void initialize(MIDletSuite aMIDletSuite, SecurityPolicy aPolicy) {
        sMIDletSuite = aMIDletSuite;
        sPolicy = aPolicy;
        sGranted = toTable(aPolicy.getGrantedPermissions());
        sDenied = toTable(aPolicy.getDeniedPermissions());
        sUser = toTable(aPolicy.getUserPermissions());
        sAnswers.clear();
    }

    static void initializeUntrusted(MIDletSuite aMIDletSuite, SecurityPolicy aPolicy) {
        initialize(aMIDletSuite, aPolicy);
    }

    /**
     * 1 if the permission is granted, 0 if it is denied, -1 if the user has not been asked yet.
     */
    public static int checkPermission(String aPermission) {
        if (sGranted.containsKey(aPermission)) return 1;
        if (sUser.containsKey(aPermission)) {
            Object answer = sAnswers.get(aPermission);
            if (answer == null) return -1;
            return ((Integer) answer).intValue() == SecurityPolicy.GRANTED ? 1 : 0;
        }
        return 0;
    }

    /**
     * Throws SecurityException unless the permission is granted, by the policy or by the user.
     */
    public static void ensurePermission(String aPermission, String aOperation, String[] aArgs) {
        if (sGranted.containsKey(aPermission)) return;
        if (!sUser.containsKey(aPermission) || sDenied.containsKey(aPermission)) {
            throw new SecurityException(aPermission);
        }
        Object kept = sAnswers.get(aPermission);
        int answer = (kept != null) ? ((Integer) kept).intValue()
            : sPolicy.getUserPermission(getSuiteName(), aOperation, aArgs);
        if (answer == SecurityPolicy.GRANTED || answer == SecurityPolicy.DENIED) {
            sAnswers.put(aPermission, new Integer(answer));
        }
        if (answer == SecurityPolicy.DENIED || answer == SecurityPolicy.DENIED_ONCE) {
            throw new SecurityException(aPermission);
        }
    }

    public static void ensureAutoLaunchPermission(String aOperation, String[] aArgs) {
        int answer = sPolicy.getUserAutoLaunchPermission(getSuiteName(), aOperation, aArgs);
        if (answer == SecurityPolicy.DENIED || answer == SecurityPolicy.DENIED_ONCE) {
            throw new SecurityException(aOperation);
        }
    }

    /**
     * Throws SecurityException if the policy's connection filters block the URI. The URI is read
     * leniently, as the connections read it: a Bluetooth URI's port may be a UUID.
     */
    public static void ensureConnectionAccess(String aURI) {
        if (sPolicy.blocked(new com.galrara.j2me.net.URI(aURI, false))) {
            throw new SecurityException(aURI);
        }
    }

    public static void ensureConnectionPermission(String aURI, String aPermission,
                                                  String aOperation, String[] aArgs) {
        ensureConnectionAccess(aURI);
        ensurePermission(aPermission, aOperation, aArgs);
    }

    public static int driveForRoot(String aRoot) {
        return sPolicy.driveForRoot(aRoot);
    }

    public static boolean driveAccessible(int aDrive) {
        return sPolicy.driveAccessible(aDrive);
    }

    public static int pathAccess(int aDrive, String aPath) {
        return sPolicy.pathAccess(aDrive, aPath);
    }

    public static String mapPath(int aDrive, String aPath) {
        return sPolicy.mapPath(aDrive, aPath);
    }

    private static String getSuiteName() {
        String name = sMIDletSuite.getProperty(MIDletSuiteAMS.MIDLET_NAME_PROPERTY);
        return (name != null) ? name : "";
    }

    private static Hashtable toTable(String[] aPermissions) {
        Hashtable table = new Hashtable();
        for (int i = 0; i < aPermissions.length; i++) {
            table.put(aPermissions[i], aPermissions[i]);
        }
        return table;
    }
}
