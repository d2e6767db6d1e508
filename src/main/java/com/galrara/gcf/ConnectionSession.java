/*
 * Creates an end point's native peer for a URI and returns its handle.
 */
package com.galrara.gcf;

import java.io.IOException;

public interface ConnectionSession {
    int createConnection( final ConnectionEndPoint aEndPoint,
                          final URI aUri )
    throws IOException;
}
