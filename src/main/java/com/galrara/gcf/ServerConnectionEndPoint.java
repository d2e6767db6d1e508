package com.galrara.gcf;

import com.galrara.util.BlockingOperation;

import java.io.IOException;

/**
 * {@code ServerConnectionEndPoint} is a {@code ConnectionEndPoint} that represents a
 * server connection, which can accept the connection of a new connection end point.
 * 
 * @see com.galrara.gcf.ConnectionEndPoint
 * 
 */
public class ServerConnectionEndPoint extends ConnectionEndPoint implements ConnectionSession {
    /**
     * Holding this operation's lock for the whole of accept() means only one accept runs at a time
     * on this server endpoint.
     */
    protected final BlockingOperation iAcceptOperation = new BlockingOperation();

    /**
     * Creates a {@code ServerConnectionEndPoint} with the given server session and URI.
     * 
     * @param session the server session
     * @param uri the URI of the server connection
     * @param access the access mode (use constants from {@code javax.microedition.io.Connector}
     * @throws IOException if an error creating the underlying native peer occurs
     */
    public ServerConnectionEndPoint(ConnectionSession session, URI uri, int access)
        throws IOException {
        super(session, uri, access);
    }

    /**
     * Creates the native connection for the given end point by accepting an incoming
     * client connection on this server connection.
     * 
     * @param endPoint the connection end point under consideration
     * @param uri the URI of the connection
     * @return the native peer handle of the accepted connection
     * @throws IOException if the accept fails
     */
    public int createConnection(ConnectionEndPoint endPoint, URI uri) throws IOException {
        return accept(endPoint);
    }

    /**
     * Accepts an incoming client connection into the given {@code ConnectionEndPoint}
     * and blocks until the accept has completed.
     * 
     * @param clientConnection the client connection endpoint
     * @return the native peer handle of the accepted connection
     * @throws IOException if this connection is closed or the accept fails
     */
    public int accept(ConnectionEndPoint clientConnection) throws IOException {
        int status = 0;
        // Locks are taken in this order: accept lock, then the operation's monitor, then the close
        // lock. The close lock covers only ensureOpen and _accept and is released before the wait.
        synchronized (iAcceptOperation.getLock()) {
            synchronized (iAcceptOperation) {
                synchronized (iCloseOperation.getLock()) {
                    ensureOpen();
                    status = _accept(iNativePeerHandle, clientConnection);
                }
                // A negative value from _accept is an error code, not a handle. The client
                // endpoint's state is set to ERROR before the error is passed to checkError.
                if (status < 0) {
                    clientConnection.iState = ERROR;
                    checkError(status);
                }
                // The native side reports completion through acceptCompleteCallback. Its status is
                // stored in iStatus and checked separately from the handle returned by _accept.
                iAcceptOperation.waitForCompletion();
                iStatus = iAcceptOperation.getResult();
                if (iStatus < 0) {
                    // When the asynchronous accept fails, the handle returned by _accept is passed
                    // to _dispose before the client state is set to ERROR.
                    _dispose(status);
                    clientConnection.iState = ERROR;
                    checkError(iStatus);
                }
            }
            clientConnection.iState = OPEN;
        }
        // The handle from _accept is returned; createConnection passes it on as the new endpoint's
        // native peer handle.
        return status;
    }

    /**
     * Native peer method that starts accepting a client connection.
     * 
     * @param nativePeerHandle the handle to the native peer of this server connection
     * @param clientConnection the client connection end point
     * @return the native peer handle of the accepted connection, or a negative error code
     */
    private native int _accept(int nativePeerHandle, ConnectionEndPoint clientConnection);

    /**
     * This method is called back from native code when the accept operation has completed.
     * 
     * @param status the status of the accept operation
     */
    protected void acceptCompleteCallback(int status) {
        // Runs when the native side finishes an accept and wakes the thread waiting in accept().
        iAcceptOperation.notifyCompleted(status);
    }
}
