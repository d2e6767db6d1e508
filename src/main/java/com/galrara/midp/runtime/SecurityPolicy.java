package com.galrara.midp.runtime;

import com.galrara.epoc.events.MIDEventServer;
import com.galrara.j2me.net.URI;
import com.galrara.midp.util.AsyncExecutor;
import com.galrara.midp.util.Future;

import java.util.Hashtable;

/**
 * A connection between the Java side and the native side for handling
 * security policy.
 *
 **/
final class SecurityPolicy extends AsyncExecutor {

    /**
     * Permission value indicating that the operation is denied permanently.
     * @see #getUserPermission(String, String, String[])
     */
    static final int DENIED = 0;

    /**
     * Permission value indicating that the operation is denied once only
     * and should be queried again next time.
     * @see #getUserPermission(String, String, String[])
     */
    static final int DENIED_ONCE = 1;

    /**
     * Permission value indicating that the operation is granted permanently.
     * @see #getUserPermission(String, String, String[])
     */
    static final int GRANTED = 2;

    /**
     * Permission value indicating that the operation is granted once only
     * and should be queried again next time.
     * @see #getUserPermission(String, String, String[])
     */
    static final int GRANTED_ONCE = 3;

    /* Handle into native policy object. */
    private int iHandle;

    /* Server handle for UI events */
    private int iServerHandle;

    /**
     * Stays null when the policy has no user permissions, because the event server is only created
     * then.
     */
    private MIDEventServer iEventServer;

    /* Connection Filters for the Policy, keyed by upper-case scheme */
    private Hashtable iConnectionFilters;

    /**
     * Shared zero-length array passed to native calls in place of a null argument list.
     */
    private static final String [] EMPTY_ARGS = new String [0];

    // ----------------------------------------------------------------------
    // Constructor
    // ----------------------------------------------------------------------

    /**
     * Constructor
     *
     * @param aPolicyHandle Passed in handle to the policy implementation.
     * @param aId The MIDletSuiteID.
     * @param aIncarnation The MIDletSuiteID incarnation number.
     */
    SecurityPolicy(
        int aPolicyHandle, int aId, int aIncarnation) {
        // The handle must be stored before any native call, since each one is keyed by it.
        iHandle = aPolicyHandle;
        // The UI event server is needed only for user-permission prompts. Construction fails if
        // its handle is 0 or the native side returns 0 when binding it.
        if (_haveUserPermissions(iHandle)) {
            String name = "SecurityPolicy[" + aId + "." + aIncarnation + "]";
            iEventServer = new MIDEventServer(name);
            if (iEventServer.getHandle() == 0 ||
                _initializeServer(iHandle, iEventServer.getHandle()) == 0) {
                throw new RuntimeException("SecurityPolicy initialization failed");
            }
        }

        // Filters are loaded after the server setup. An unrecognised filter type aborts
        // construction.
        iConnectionFilters = new Hashtable();
        loadConnectionFilters();
    }

    // ----------------------------------------------------------------------
    // Instance Methods
    // ----------------------------------------------------------------------

    /**
     * Get the list of granted 'once' permissions.
     */
    String[] getGrantedPermissions() {
        // A null from the native side is treated as an allocation failure. An empty array is a
        // valid "none" result.
        String[] permissions = _grantedPermissions(iHandle);
        if (permissions == null) {
            throw new RuntimeException("Out of memory");
        }
        return permissions;
    }

    /**
     * Get the list of denied 'once' permissions.
     */
    String[] getDeniedPermissions() {
        String[] permissions = _deniedPermissions(iHandle);
        if (permissions == null) {
            throw new RuntimeException("Out of memory");
        }
        return permissions;
    }

    /**
     * Get the list of granted user permissions.
     */
    String[] getUserPermissions() {
        String[] permissions = _userPermissions(iHandle);
        if (permissions == null) {
            throw new RuntimeException("Out of memory");
        }
        return permissions;
    }

    /**
     * Check if autolaunching of the specified MIDlet is allowed.
     * @param aMIDletName Name of the MIDlet.
     * @param aValue Value of the autolaunch property.
     * @param aClasses Array of classes the auto mdlet depends on.
     * @return DENIED, GRANTED, DENIED_ONCE or GRANTED_ONCE.
     */
    synchronized int getUserAutoLaunchPermission(String aMIDletName, String aValue, String[] aClasses) {
        // A null class list is sent as an empty array, so the native side always receives an
        // array.
        return _getUserAutoLaunchPermission(iHandle, aMIDletName, aValue, ( aClasses != null ? aClasses : EMPTY_ARGS) );
    }

    /**
     * Get the permission to use a user permission group.  This may present
     * a dialog to the user allowing them to grant permission for  this
     * application or they may grant permission once only.
     * @param aApplicationName The name of the midlet application.
     * @param aPermission The name of the user permission.
     * @param aArgs Additional arguments that will be substituted into
     *        the user permission's description.
     * @return DENIED, GRANTED, DENIED_ONCE or GRANTED_ONCE.
     */
    synchronized int getUserPermission(
        String aApplicationName, String aPermission, String[] aArgs) {
        // Synchronized on this, so only one permission request is pending at a time. The native
        // call returns 0 once the request is queued; the result arrives later through the future,
        // and getIntegerValue blocks until it does.
        Future future = Future.getFuture();
        if (_getUserPermission(
                iHandle, aApplicationName, aPermission,
                (aArgs != null ? aArgs : EMPTY_ARGS), future.getId()) != 0) {
            throw new RuntimeException("Out of memory");
        }
        return future.getIntegerValue();
    }

    /**
     * Tests whether a URI is blocked by the current Security policy.
     *
     * @param aURI The parsed URI (cannot be null).
     *
     * @return boolean true if the connection filter registered for the
     * URI's scheme blocks it.
     */
    boolean blocked(URI aURI) {
        // Keys are upper-cased on both store and lookup, so scheme matching ignores case: "socket"
        // and "SOCKET" find the same filter. A scheme with no filter is never blocked. getScheme()
        // must not return null.
        ConnectionFilter filter =
            (ConnectionFilter) iConnectionFilters.get(aURI.getScheme().toUpperCase());
        return filter != null ? filter.blocked(aURI) : false;
    }

    /**
     * Each row is {type, scheme, port, ...}. For example, {"NegativePortFilter", "socket", "80",
     * "443"} gives key "SOCKET" and ports {"80", "443"}, with nPorts = 4 - 2 = 2. A row of length
     * 2 gives an empty port list, and a shorter row throws ArrayIndexOutOfBoundsException.
     */
    private void loadConnectionFilters() {
        String[][] rawFilters = _getConnectionFilters(iHandle);
        int rawFilterCount = rawFilters.length;

        for (int i = 0; i < rawFilterCount; i++) {
            String[] rawFilter = rawFilters[i];

            String typeName = rawFilter[0];
            if (! "NegativePortFilter".equals(typeName)) {
                throw new RuntimeException(
                    "Unrecognized connection filter type: " + typeName);
            }

            String scheme = rawFilter[1];
            int nPorts = rawFilter.length - 2;
            String[] ports = new String[nPorts];
            System.arraycopy(rawFilter, 2, ports, 0, nPorts);

            // A later row for the same scheme replaces the earlier filter.
            iConnectionFilters.put(scheme.toUpperCase(), new NegativePortFilter(ports));
        }
    }

    // ----------------------------------------------------------------------
    // File access
    // ----------------------------------------------------------------------


    /*
     * Return a drive number for a root.
     *
     * @param aRoot The root to lookup for a drive.
     * @return The integer drive number for the supplied drive.
     */
    synchronized int driveForRoot(String aRoot) {
        // All file-access methods share the monitor held by getUserPermission, so they wait while
        // a permission prompt is pending.
        return _driveForRoot(iHandle, aRoot);
    }

    synchronized boolean driveAccessible(int aDrive) {
        return _driveAccessible(iHandle, aDrive);
    }
    /**
     * Return the root for a numeric drive number.
     */
    synchronized String rootForDrive(int aDrive) {
        return _rootForDrive(iHandle, aDrive);
    }

    /**
     * Return the access flags for a path on a drive.
     *
     * @param aDrive A Drive number.
     * @param aPath A String denoting a file or directory.
     */
    synchronized int pathAccess(int aDrive, String aPath) {
        return _pathAccess(iHandle, aDrive, aPath);
    }

    /**
     * Return a list of the roots visible in a drive.
     */
    synchronized String[] rootDirectoryList(int aDrive) {
        return _rootDirectoryList(iHandle, aDrive);
    }

    /**
     * Map a path on a drive, relative to the current MIDlet's home.
     */
    synchronized String mapPath(int aDrive, String aPath) {
        // The result depends on which MIDlet is current at call time, because the path is mapped
        // relative to its home.
        String home =
            MIDletExecutor.getCurrentMIDlet().getMIDletHome();
        return _mapPath(iHandle, aDrive, aPath, home);
    }

    // ----------------------------------------------------------------------
    // JNI
    // ----------------------------------------------------------------------


    /**
     * Initialize this policy's user permission server.
     * @param aPolicyHandle The handle of the native policy.
     * @param aServerHandle The handle of the client server.
     * @return 0 on failure.
     */
    private native int _initializeServer(
        int aPolicyHandle, int aServerHandle);

    /**
     * Check if the security policy has user permissions
     * @param aPolicyHandle The handle of the native policy.
     * @return <code>true</code> if the policy has user permissions
     */
    private static native boolean _haveUserPermissions(int aPolicyHandle);

    /**
     * Get the list of granted 'once' permissions.
     * @param aPolicyHandle The handle of the native policy.
     * @return The list of permissions.
     */
    private static native String[] _grantedPermissions(
        int aPolicyHandle);

    /**
     * Get the list of denied 'once' permissions.
     * @param aPolicyHandle The handle of the native policy.
     * @return The list of permissions.
     */
    private static native String[] _deniedPermissions(
        int aPolicyHandle);

    /**
     * Get the list of granted user permissions.
     * @param aPolicyHandle The handle of the native policy.
     * @return The list of permissions.
     */
    private static native String[] _userPermissions(
        int aPolicyHandle);

    /**
     * Decide whether to automatically launch the specified application.
     * @param aPolicyHandle The handle of the native policy.
     * @param aMIDletName The name of the midlet.
     * @param aValue Value of the autolaunch JAD property.
     * @param aClasses Array of classes the auto mdlet depends on.
     * @return DENIED, GRANTED, DENIED_ONCE or GRANTED_ONCE.
     */
    private static native int _getUserAutoLaunchPermission(
        int aPolicyHandle, String aMIDletName, String aValue, String[] aClasses);

    /**
     * Request the permission to use a user permission group.  The result
     * (DENIED, GRANTED, DENIED_ONCE or GRANTED_ONCE) is delivered through
     * the future.
     * @param aPolicyHandle The handle of the security policy.
     * @param aApplicationName The name of the midlet application.
     * @param aPermission The name of the user permission.
     * @param aArgs Additional arguments that will be substituted into
     *        the user permission's description.
     * @param aFutureId The id of the future receiving the result.
     * @return 0 on success.
     */
    private static native int _getUserPermission(
        int aPolicyHandle, String aApplicationName, String aPermission,
        String[] aArgs, int aFutureId);

    /**
     * Returns a list of connection filters as a 2d String array
     * Each array element represents a particular filter.
     * Element 0 of each array is the Type of filter
     * e.g. NegativePortFilter, element 1 is the scheme to which the
     * filter applies and the rest are filter specific; for the
     * NegativePortFilter they are ports.
     * @param aPolicyHandle The handle of the security policy.
     */
    private static native String[][] _getConnectionFilters(int aPolicyHandle);

    // ----------------------------------------------------------------------
    // JNI
    // ----------------------------------------------------------------------

    private static native int _driveForRoot(int aPolicyHandle, String aRoot);
    private static native boolean _driveAccessible(int aPolicyHandle, int aDrive);
    private static native String _rootForDrive(int aPolicyHandle, int aDrive);
    private static native int _pathAccess(int aPolicyHandle, int aDrive, String aPath);
    private static native String[] _rootDirectoryList(int aPolicyHandle, int aDrive);
    private static native String _mapPath(int aPolicyHandle, int aDrive, String aPath, String aHome);


}
