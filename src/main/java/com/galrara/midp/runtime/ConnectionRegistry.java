/*
 * Keeps a MIDlet suite's push registrations in memory in two Hashtables, URI to
 * RegisteredConnection and stringified id to URI, filled from the suite's static registrations at
 * construction and extended by registerConnection. connectionOpened and connectionClosed stamp
 * timestamps on an entry, and listConnections(true) compares those stamps to pick out connections.
 * Registration and alarm requests pass argument and Security permission checks before the
 * MIDletSuiteAMS is called, and the local tables change only after that AMS call returns. Only
 * dynamically added entries can be unregistered.
 */
package com.galrara.midp.runtime;

import com.galrara.midp.io.ConnectionPermissionChecker;
import com.galrara.midp.io.GCFConnectionProtocolFinder;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;

public final class ConnectionRegistry
//##############################################################################
{
    // ===========================================================================
    // Instance data
    private MIDletSuiteAMS iAMS;
    private MIDletSuite iMIDletSuite;
    /**
     * Keyed by URI string, so each URI has at most one entry; registerConnection refuses a URI
     * that is already present, whether it was registered statically or dynamically.
     */
    private Hashtable iConnectionTable;
    /**
     * Keys are ids converted with String.valueOf, so every lookup must convert the same way (id 7
     * is stored under "7"); getConnection uses this to resolve an id back to its entry.
     */
    private Hashtable iIdToURITable;

    // ===========================================================================
    // Static data
    private static final String PERMISSION_NAME_PREFIX = "javax.microedition.io.PushRegistry.";

    /**
     * Operation names handed to Security.ensurePermission next to the matching Permission
     * constant.
     */
    private static final String REGISTER_ALARM_OP = "com.galrara.midp.runtime.register.alarm";
    private static final String REGISTER_CONNECTION_OP = "com.galrara.midp.runtime.register.connection";

    private static final String COMM_SCHEME = "comm";
    private static final String FILE_SCHEME = "file";
    private static final String CBS_SCHEME = "cbs";

    // ===========================================================================
    ConnectionRegistry(
    //##############################################################################
            MIDletSuiteAMS aAMS,
            MIDletSuite aMIDletSuite)
    //##############################################################################
    {
        iAMS = aAMS;
        iMIDletSuite = aMIDletSuite;

        //
        // Connection table
        //
        Vector registeredConnections = aMIDletSuite.getRegisteredConnections();
        int nConnections = registeredConnections.size();
        // The static registration count is only the initial capacity; dynamic registrations grow
        // both tables later.
        iConnectionTable = new Hashtable(nConnections);
        iIdToURITable = new Hashtable(nConnections);
        RegisteredConnection connection;
        MIDletInstance midlet;
        Enumeration connections = registeredConnections.elements();
        while (connections.hasMoreElements()) {
            connection = (RegisteredConnection) connections.nextElement();

            //
            // Map the classname to a midlet
            //
            midlet = iMIDletSuite.getMIDletByClassName(connection.iMIDletClassName);
            // A static registration naming a class the suite does not contain aborts construction
            // instead of being skipped.
            if (midlet == null) {
                throw new RuntimeException("MIDlet not found. Class name: "
                        .concat(connection.iMIDletClassName));
            }
            connection.iMIDlet = midlet;

            //
            // Add to table
            //
            iConnectionTable.put(connection.iURI, connection);
            // Written together with the URI table so both tables always describe the same set of
            // connections.
            iIdToURITable.put(String.valueOf(connection.iId), connection.iURI);

            //
            // Add to MIDletInstance
            //
            if (midlet.iConnections == null) {
                // Created on first need, so a MIDlet with several static registrations ends up
                // with one Vector holding all of them.
                midlet.iConnections = new Vector();
            }
            midlet.iConnections.addElement(connection);
        }
    }

    // ===========================================================================
    public void connectionClosed(String aURI)
    //##############################################################################
    {
        RegisteredConnection connection = (RegisteredConnection) iConnectionTable.get(aURI);
        if (connection == null) {
            return;
        }

        // Locks the entry rather than the registry, so these callbacks do not wait on the
        // synchronized registry methods, and the flag and timestamp change together.
        synchronized(connection) {
            connection.iOpen = false;
            connection.iLastClosed = LogicalTimestamp.timestamp();
        }
    }

    // ===========================================================================
    public void connectionOpened(String aURI)
    //##############################################################################
    {
        RegisteredConnection connection = (RegisteredConnection) iConnectionTable.get(aURI);
        if (connection == null) {
            return;
        }

        synchronized(connection) {
            connection.iOpen = true;
            connection.iLastOpened = LogicalTimestamp.timestamp();
        }
    }

    // ===========================================================================
    public String getFilter(String aURI)
    //##############################################################################
    {
        // A null URI short-circuits to null, because Hashtable.get throws NullPointerException on
        // a null key.
        RegisteredConnection connection = aURI != null ? (RegisteredConnection) iConnectionTable.get(aURI) : null;
        return connection != null ? connection.iFilter : null;
    }

    // ===========================================================================
    public String getMIDlet(String aURI)
    //##############################################################################
    {
        // Returns the registered class name as a String, not the MIDletInstance.
        RegisteredConnection connection = aURI != null ? (RegisteredConnection) iConnectionTable.get(aURI) : null;
        return connection != null ? connection.iMIDletClassName : null;
    }

    // ===========================================================================
    public synchronized String[] listConnections(boolean aAvailable)
    //##############################################################################
    {
        RegisteredConnection connection;
        if (aAvailable) {
            Vector list = new Vector();
            int count = 0;
            Enumeration e = iConnectionTable.elements();
            while (e.hasMoreElements()) {
                connection = (RegisteredConnection) e.nextElement();
                // Listed only if the last close is at or after the last open and activity came
                // after that close; for example opened 3, closed 5, active 7 is listed, while
                // active 4 is not.
                if (connection.iLastOpened <= connection.iLastClosed
                    &&
                    connection.iLastClosed < connection.iLastActive) {
                    list.addElement(connection.iURI);
                    count++;
                }
            }
            // The matches are copied into an array of exactly the matched count.
            String[] connections = new String[count];
            for (int i = 0; i < count; i++) {
                connections[i] = (String) list.elementAt(i);
            }
            return connections;
        } else {
            // All URIs in Hashtable enumeration order, which follows no registration order.
            String[] connections = new String[iConnectionTable.size()];
            int i = 0;
            Enumeration e = iConnectionTable.elements();
            while (e.hasMoreElements()) {
                connection = (RegisteredConnection) e.nextElement();
                connections[i] = connection.iURI;
                i++;
            }
            return connections;
        }
    }

    // ===========================================================================
    public long registerAlarm(
    //##############################################################################
            String aMIDletClassName,
            long aTime)
            throws ClassNotFoundException, ConnectionNotFoundException
    {
        // A null or empty class name fails before any permission check is made.
        if (aMIDletClassName == null
            ||
            aMIDletClassName.equals("")) {
            throw new ClassNotFoundException();
        }
        Security.ensurePermission(
            Permission.REGISTER_ALARM,
            REGISTER_ALARM_OP,
            new String[]{aMIDletClassName});
        // The AMS result is returned unchanged.
        return iAMS.registerAlarm(
            aMIDletClassName,
            aTime);
    }

    // ===========================================================================
    public synchronized void registerConnection(
    //##############################################################################
            String aURI,
            String aMIDletClassName,
            String aFilter)
            throws ClassNotFoundException, ConnectionNotFoundException, IOException
    {
        if (aURI == null
            ||
            aFilter == null) {
            throw new IllegalArgumentException();
        }
        if (aMIDletClassName == null) {
            // don't wrap a null aMIDletClassName into an ambiguous NPE
            throw new ClassNotFoundException();
        }
        int index = aURI.indexOf(':');
        if (index == -1) {
            throw new IllegalArgumentException(aURI);
        }
        String protocol = aURI.substring(0, index);
        // The original-case protocol is used for the handler lookup, and the lowercased form for
        // the scheme lists, so "COMM:0" is still caught.
        String scheme = protocol.toLowerCase();

        // check for schemes that are not pushable
        for (int i=0; i<NON_PUSHABLE_SCHEME_COUNT; i++) {
            if (NON_PUSHABLE_SCHEMES[i].equals(scheme)) {
                throw new ConnectionNotFoundException(aURI);
            }
        }

        // ensure the appropriate protocol handler exists
        Object checker = GCFConnectionProtocolFinder.getConnectionProtocol(protocol);
        // No connector handler for the protocol means the URI cannot be pushed.
        if (checker == null) {
            throw new ConnectionNotFoundException("unsupported protocol");
        }
        // ensure we have permission to perform a PushRegistry registration on URIs accessible by the connector protocol
        try {
            ((ConnectionPermissionChecker) checker).ensurePermission(aURI);
        } catch (ClassCastException ex) {
            // A handler that is not a ConnectionPermissionChecker cannot check the URI, so the
            // resulting ClassCastException is reported as ConnectionNotFoundException.
            throw new ConnectionNotFoundException(ex.toString());
        }

        // skip the filter check for the following schemes
        for (int i=0; i<IGNORE_FILTER_SCHEME_COUNT; i++) {
            // With the single listed scheme, the filter is checked once for every scheme except
            // "cbs" and never for "cbs".
            if (!IGNORE_FILTER_SCHEMES[i].equals(scheme)) {
                // only check the filter validity for non-exceptional scheme
                checkFilterValidity(aFilter);
            }
        }

        // Registry-level permission, given the URI, class and filter as name and value pairs after
        // the handler's own check has passed.
        Security.ensurePermission(
            Permission.REGISTER_CONNECTION,
            REGISTER_CONNECTION_OP,
            new String[]{
                "URI", aURI,
                "CLASS", aMIDletClassName,
                "FILTER", aFilter});

        // Checked before the AMS call, so a duplicate URI never reaches the AMS.
        if (iConnectionTable.get(aURI) != null) {
            // URI already used
            throw new IOException();
        }

        // The class is resolved only after all permission checks have passed.
        MIDletInstance midlet = iMIDletSuite.getMIDletByClassName(aMIDletClassName);
        if (midlet == null) {
            throw new ClassNotFoundException();
        }

        // The AMS assigns the id; if this call throws, neither local table has been touched.
        int id = iAMS.registerConnection(
            midlet.iId,
            aURI,
            aFilter);

        // Add to connection table
        RegisteredConnection connection = new RegisteredConnection();
        connection.iId = id;
        connection.iURI = aURI;
        connection.iMIDletClassName = aMIDletClassName;
        connection.iFilter = aFilter;
        // Marks the entry as dynamic, which is what lets unregisterConnection remove it.
        connection.iDynamic = true;
        connection.iMIDlet = midlet;
        iConnectionTable.put(aURI, connection);
        iIdToURITable.put(String.valueOf(connection.iId), connection.iURI);
    }

    // ===========================================================================
    public synchronized boolean unregisterConnection(String aURI)
    //##############################################################################
    {
        // Returns before the Hashtable lookup, which would throw on a null key.
        if (aURI == null) {
            return false;
        }

        RegisteredConnection connection = (RegisteredConnection) iConnectionTable.get(aURI);
        int cid = -1;
        if (connection != null) {
            // Static registrations are refused here without ever calling the AMS.
            if (!connection.iDynamic) {
                // Only dynamically registered URIs may be unregistered
                return false;
            }
            cid = connection.iId;
        }
        // The AMS is asked even when the URI is unknown locally (cid -1), and its answer decides
        // the outcome.
        int result = iAMS.unregisterConnection(aURI, cid);
        if (result == -1) {
            // AMS' operation failed
            throw new RuntimeException();
        }

        // Local entries are removed only after the AMS call has succeeded, so a failed call leaves
        // both tables intact.
        if (cid != -1) {
            // Connection registered dynamically.
            iIdToURITable.remove(String.valueOf(connection.iId));
            iConnectionTable.remove(aURI);
            return true;
        } else {
            // For a URI this registry does not hold, an AMS result of 1 becomes SecurityException
            // and any other result other than -1 returns false.
            if (result == 1) {
                throw new SecurityException();
            } else {
                return false;
            }
        }
    }

    // ===========================================================================
    RegisteredConnection getConnection(int aId)
    //##############################################################################
    {
        // Find URI for this id
        String uri = (String) iIdToURITable.get(String.valueOf(aId));
        // Ids with no entry, or whose entry was unregistered, give null.
        if (uri == null) {
            return null;
        }

        // Find connection for this URI
        return (RegisteredConnection) iConnectionTable.get(uri);
    }

    /**
     * Example: "ab*:x" has the star at 2 before the colon at 3 and is rejected, "ab:x*" passes,
     * and a filter with no colon passes whatever stars it holds.
     */
    private void checkFilterValidity(String aFilter)
    {
        // An empty filter, or a '*' before the first ':', is rejected
        boolean error = aFilter.length() == 0;
        if (!error) {
            int colonIndex = aFilter.indexOf(':');
            if (colonIndex != -1) {
                int starIndex = aFilter.indexOf('*');
                if (starIndex != -1) {
                    error = starIndex < colonIndex;
                }
            }
        }
        if (error) {
            throw new IllegalArgumentException();
        }
    }

    // Constants
    private static final String[] NON_PUSHABLE_SCHEMES = {COMM_SCHEME, FILE_SCHEME};
    /**
     * Schemes refused outright by registerConnection.
     */
    private static final int NON_PUSHABLE_SCHEME_COUNT = NON_PUSHABLE_SCHEMES.length;

    // Schemes whose filter is not validated
    private static final String[] IGNORE_FILTER_SCHEMES = {CBS_SCHEME};
    /**
     * Schemes whose filter registerConnection leaves unchecked.
     */
    private static final int IGNORE_FILTER_SCHEME_COUNT = IGNORE_FILTER_SCHEMES.length;
} // ConnectionRegistry
