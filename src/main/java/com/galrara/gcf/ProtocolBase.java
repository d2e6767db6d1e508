package com.galrara.gcf;

import com.galrara.midp.io.ConnectionPermissionChecker;
import com.galrara.midp.runtime.Security;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * {@code ProtocolBase} is a base class for implementations of a GCF protocol.
 * It performs the connection permission check before a connection is opened and
 * leaves the opening of the connection itself to subclasses.
 */
public abstract class ProtocolBase implements ConnectionFactory, ConnectionPermissionChecker {
    private final String iClientConnectionPermissionSuffix;
    private final String iServerConnectionPermissionSuffix;
    private final boolean iNetPath;
    public static final String CONNECTION_PERMISSION_PREFIX = "javax.microedition.io.Connector.";

    /**
     * Creates a {@link ProtocolBase} for the given client and server permission suffixes,
     * with the given network path flag.
     * The {@code netPath} flag indicates whether the protocol uses URIs of the form
     * scheme://etc. If it does, additional wellformedness checks are performed on the URI.
     * 
     * @param clientPermissionSuffix the permission suffix for establishing a client connection
     * @param serverPermissionSuffix the (maybe null) permission suffix for establishing a server
     *                               connection
     * @param netPath a flag indicating whether the protocol is a path-based protocol (of the form
     *                scheme://etc.)
     */
    public ProtocolBase(String clientPermissionSuffix, String serverPermissionSuffix,
                        boolean netPath) {
        iClientConnectionPermissionSuffix = clientPermissionSuffix;
        iServerConnectionPermissionSuffix = serverPermissionSuffix;
        iNetPath = netPath;
    }

    /**
     * Creates a {@link ProtocolBase} for the given client and server permission suffixes,
     * for a non path-based protocol.
     * Equivalent to calling ProtocolBase(clientSuffix, serverSuffix, false).
     * 
     * @see #ProtocolBase(String, String, boolean)
     * @param clientPermissionSuffix the permission suffix (without the common constant prefix)
     *                               for client connections
     * @param serverPermissionSuffix the above suffix for server connections
     */
    public ProtocolBase(String clientPermissionSuffix, String serverPermissionSuffix) {
        this(clientPermissionSuffix, serverPermissionSuffix, false);
    }

    
    /**
     * Permission is checked before the URI is parsed and before the subclass opens anything, so
     * subclasses may assume the check has passed.
     */
    public Connection openConnection(String uri, int access, boolean timeouts) throws IOException {
        if (iNetPath) {
            int schemeIndex = uri.indexOf("://");
            int stringLength = uri.length();
            // The first colon must be the one of "://"
            if (schemeIndex != -1 && schemeIndex == uri.indexOf(':') &&
                    schemeIndex + 3 <= stringLength) {
                if (stringLength > schemeIndex + 3) {
                    char nextChar = uri.charAt(schemeIndex + 3);
                    switch (nextChar) {
                        case '/':
                        case '?':
                        case ';':
                        case '@':
                            throw new IllegalArgumentException("Invalid URI: " + uri);
                    }
                }
            } else {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
        }

        ensurePermission(uri);
        URI parsedUri = new URI(uri);
        return openConnection(parsedUri, access, timeouts);
    }

    public void ensurePermission(String uri) {
        URI parsedUri = new URI(uri);
        String suffix;
        // With the default isServerConnection, every URI is treated as a client connection and
        // only the client suffix is used.
        if (isServerConnection(parsedUri)) {
            // A protocol built with a null server suffix rejects server URIs with
            // IllegalArgumentException, before any security check.
            if (iServerConnectionPermissionSuffix == null) {
                throw new IllegalArgumentException("Invalid URI: " + uri);
            }
            suffix = iServerConnectionPermissionSuffix;
        } else {
            suffix = iClientConnectionPermissionSuffix;
        }
        // Example: the suffix "http" gives "javax.microedition.io.Connector.http".
        String permission = CONNECTION_PERMISSION_PREFIX + suffix;
        String[] params = new String[] { uri };
        Security.ensureConnectionPermission(uri, permission, permission, params);
    }
    
    /**
     * Checks for whether or not this is a server connection protocol.
     * 
     * @param uri the URI under consideration
     * @return true if it is a server connection, false otherwise
     */
    protected boolean isServerConnection(URI uri) {
        // Subclasses that accept server URIs override this; the result chooses which permission
        // suffix ensurePermission uses.
        return false;
    }

    /**
     * Determine whether a given URI, received by this protocol, is stream or datagram connection.
     * 
     * @param uri the given URI
     * @return true if it is a stream, false otherwise (i.e., datagram)
     */
    public boolean isStreamConnection(URI uri) {
        return false;
    }
    
    /**
     * Opens a connection based on the given parsed URI, with the given access mode (using
     * connection modes in {@code javax.microedition.io.Connector}) and given flag for
     * whether or not timeout exceptions should be thrown. Implemented by subclasses.
     * The permission check has already been performed before entering this method.
     * 
     * @param uri the parsed URI
     * @param mode the access mode (use constants from {@code javax.microedition.io.Connector}
     * @param timeouts a boolean flag indicating whether timeout exceptions should be thrown
     * @throws IOException if the connection cannot be opened
     */
    protected abstract Connection openConnection(URI uri, int mode, boolean timeouts)
        throws IOException;
}
