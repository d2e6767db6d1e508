/*
 * Stand-in helper for the OS side of the connection natives of com.galrara.gcf: the one table of
 * peers behind every connection end point (sockets, and the schemes that add their own kinds),
 * the sessions that make them, and the callbacks into Java.
 *
 * A scheme adds a kind by extending Peer (or StreamPeer for a byte stream) and overriding the
 * operations its end point calls (the others answer KErrNotSupported), and by a Peer.Session
 * whose createConnection makes its peers: the stand-in of its session's _createPeer returns
 * new MySession(server).add() (an internet scheme adds a case to InternetConnectionSessionNatives
 * instead). The natives of its own classes cast Peer.get(handle) to its kind. Results follow the
 * natives' conventions: a handle or a value >= 0, a negative EPOC error code, or PENDING and a
 * callback later (callback(...) runs on the "java-comms" event server's thread, never inside the
 * native).
 */
package com.galrara.gcf;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import kvm.EventServers;
import kvm.Handles;

public abstract class Peer {
    public static final int PENDING = Integer.MAX_VALUE;
    public static final int KErrNotFound = -1;
    public static final int KErrCancel = -3;
    public static final int KErrNotSupported = -5;
    public static final int KErrArgument = -6;
    public static final int KErrInUse = -14;
    public static final int KErrEof = -25;
    public static final int KErrTimedOut = -33;
    public static final int KErrCouldNotConnect = -34;
    public static final int KErrDisconnected = -36;

    private static final Handles<Peer> sPeers = new Handles<>();
    private static final Handles<Session> sSessions = new Handles<>();

    /** The Java end point (or other object) whose callbacks this peer calls. */
    protected final Object iEndPoint;

    /** The event server that runs the callbacks. */
    protected final int iServer;

    protected Peer(Object aEndPoint, int aServer) {
        iEndPoint = aEndPoint;
        iServer = aServer;
    }

    /** Puts this peer in the table; its handle. */
    public final int add() {
        return sPeers.add(this);
    }

    public static Peer get(int aHandle) {
        Peer peer = sPeers.get(aHandle);
        if (peer == null) {
            throw new IllegalStateException("No peer " + aHandle);
        }
        return peer;
    }

    static Peer remove(int aHandle) {
        return sPeers.remove(aHandle);
    }

    static Session session(int aHandle) {
        return sSessions.get(aHandle);
    }

    static void removeSession(int aHandle) {
        sSessions.remove(aHandle);
    }

    // The operations of ConnectionEndPoint and its subclasses. Kinds override what they do.

    /** 1 when open at once; PENDING and callback("actionCompleteCallback", 0 or error) later. */
    public int open() {
        return KErrNotSupported;
    }

    /** Closes at once (0) and completes a pending operation with KErrCancel. */
    public int close() {
        return 0;
    }

    /** Frees what is left; the peer has left the table. */
    public void dispose() {
    }

    public int getIntValue(int aId) {
        return KErrArgument;
    }

    public int setValue(int aId, int aValue) {
        return KErrArgument;
    }

    /** Type 0 the remote address, 1 the local one; never null. */
    public String getAddress(int aType) {
        return "";
    }

    public void startReading() {
        callback("readCompleteCallback", KErrNotSupported);
    }

    public void processRead(byte[] aBytes) {
    }

    public void cancelRead() {
    }

    public int write(byte[] aBytes, int aOffset, int aLength) {
        return KErrNotSupported;
    }

    public void cancelWrite() {
    }

    /** A new peer for aClient, its handle at once; callback("acceptCompleteCallback", ...) later. */
    public int accept(ConnectionEndPoint aClient) {
        return KErrNotSupported;
    }

    /** PENDING, then callback("datagramReceivedCallback", length or error, sender address). */
    public int receive(byte[] aBytes, int aOffset, int aLength) {
        return KErrNotSupported;
    }

    /** Copies the received datagram; the count. */
    public int getReceivedData(byte[] aBytes, int aOffset, int aLength) {
        return KErrNotSupported;
    }

    /** 0 when sent, or PENDING and callback("writeCompleteCallback", ...) later. */
    public int send(byte[] aBytes, int aOffset, int aLength, String aDestination) {
        return KErrNotSupported;
    }

    /**
     * Calls the end point's method aName (any access, found on its class or a superclass) with
     * aArgs later, on the event server's thread.
     */
    protected final void callback(String aName, Object... aArgs) {
        post(iServer, iEndPoint, aName, aArgs);
    }

    /** The same for any object (a session's callbacks, say) on the event server aServer. */
    public static void post(int aServer, Object aTarget, String aName, Object... aArgs) {
        EventServers.post(aServer, () -> invoke(aTarget, aName, aArgs));
    }

    private static void invoke(Object aTarget, String aName, Object[] aArgs) {
        for (Class<?> c = aTarget.getClass(); c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(aName) && m.getParameterCount() == aArgs.length) {
                    m.setAccessible(true);
                    try {
                        m.invoke(aTarget, aArgs);
                    } catch (InvocationTargetException e) {
                        throw new IllegalStateException(e.getCause());
                    } catch (IllegalAccessException e) {
                        throw new IllegalStateException(e);
                    }
                    return;
                }
            }
        }
        throw new IllegalStateException("No callback " + aName + " on " + aTarget.getClass());
    }

    /** The EPOC error code for a java.io failure. */
    public static int code(IOException aException) {
        if (aException instanceof ConnectException || aException instanceof UnknownHostException
                || aException instanceof NoRouteToHostException) {
            return KErrCouldNotConnect;
        }
        if (aException instanceof SocketTimeoutException) {
            return KErrTimedOut;
        }
        if (aException instanceof InterruptedIOException) {
            return KErrCancel;
        }
        return KErrDisconnected;
    }

    /** A native session (ConnectionSessionBase): makes the peers of its end points. */
    public abstract static class Session {
        protected final int iServer;

        protected Session(int aServer) {
            iServer = aServer;
        }

        /** Puts this session in the table; its handle, for _createPeer to return. */
        public final int add() {
            return sSessions.add(this);
        }

        /** A new peer's handle (add()) for the end point, or a negative error code. */
        public abstract int createConnection(Object aEndPoint, String aUri, int aUid);
    }
}
