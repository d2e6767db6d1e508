package com.galrara.gcf;

/**
 * The URI of a connection: com.galrara.j2me.net.URI in its lenient mode (an empty host, as in
 * "socket://:5000" or "file:///", is accepted), under the names that the connection code uses.
 * Bad syntax throws IllegalArgumentException.
 */
public final class URI {
    private final com.galrara.j2me.net.URI iURI;

    private final String iHost;

    public URI(String aURI) {
        iURI = new com.galrara.j2me.net.URI(aURI, false);
        String host = iURI.getHost();
        // Parameters follow the host where no port is given, as in "irdaobex://localhost;ias=X".
        if (host != null && host.indexOf(';') != -1) {
            host = host.substring(0, host.indexOf(';'));
        }
        // An empty authority ("scheme://") has an empty host too, as the callers test its length.
        iHost = (host == null && aURI.indexOf("://") != -1) ? "" : host;
    }

    /** The scheme, e.g. "socket". */
    public String getProtocol() {
        return iURI.getScheme();
    }

    public String getHost() {
        return iHost;
    }

    /** The port as written, or "" when there is none. */
    public String getPort() {
        String port = iURI.getRawPort();
        return port != null ? port : "";
    }

    public String toString() {
        return iURI.toString();
    }
}
