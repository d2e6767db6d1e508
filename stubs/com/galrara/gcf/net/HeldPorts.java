/*
 * Stand-in for the phone's system AMS holding the registered push ports of the IP stack: while
 * the suite runs, each registered "datagram://:port" and "socket://:port" that no open connection
 * holds is bound here; each datagram or connection that arrives is reported to kvm.Push with its
 * sender's address, and kept if a registration's filter lets the sender in (else dropped), until
 * the MIDlet opens the URI: its peer then takes the socket with what waits. When that connection
 * closes, the port is held again; unregistering releases it.
 */
package com.galrara.gcf.net;

import java.io.Closeable;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;

import kvm.Push;

public final class HeldPorts {
    /** By "scheme:port": the held port, or null while an open connection has it. */
    private static final Map<String, Held> sPorts = new HashMap<>();

    private HeldPorts() {
    }

    /** A held port: its socket, and what arrived (DatagramPackets or accepted Sockets). */
    static final class Held {
        final Closeable iSocket;
        final ArrayDeque<Object> iWaiting = new ArrayDeque<>();
        private final Thread iListener;
        private volatile boolean iTaken;

        private Held(Closeable aSocket, String aScheme, int aPort) throws SocketException {
            iSocket = aSocket;
            // The listener looks each 100 ms whether a connection took the socket.
            timeout(100);
            iListener = new Thread(() -> listen(aScheme, aPort), "push " + aScheme + ":" + aPort);
            iListener.setDaemon(true);
            iListener.start();
        }

        private void timeout(int aMillis) throws SocketException {
            if (iSocket instanceof ServerSocket server) {
                server.setSoTimeout(aMillis);
            } else {
                ((DatagramSocket) iSocket).setSoTimeout(aMillis);
            }
        }

        private void listen(String aScheme, int aPort) {
            try {
                while (!iTaken) {
                    Object arrived;
                    InetAddress sender;
                    try {
                        if (iSocket instanceof ServerSocket server) {
                            Socket socket = server.accept();
                            arrived = socket;
                            sender = socket.getInetAddress();
                        } else {
                            DatagramPacket packet = new DatagramPacket(new byte[DatagramPeer.MAX], DatagramPeer.MAX);
                            ((DatagramSocket) iSocket).receive(packet);
                            arrived = packet;
                            sender = packet.getAddress();
                        }
                    } catch (SocketTimeoutException e) {
                        continue;
                    }
                    synchronized (iWaiting) {
                        iWaiting.add(arrived);
                    }
                    if (!Push.activity(aScheme, aPort, sender.getHostAddress())) {
                        synchronized (iWaiting) {
                            iWaiting.remove(arrived);
                        }
                        if (arrived instanceof Socket socket) {
                            socket.close();
                        }
                    }
                }
            } catch (IOException e) {
                // released
            }
        }
    }

    /** Holds the port unless it is held; while an open connection has it, once that closes. */
    public static synchronized void hold(String aScheme, int aPort) {
        String key = aScheme + ":" + aPort;
        if (sPorts.get(key) == null) {
            Closeable socket = null;
            try {
                socket = aScheme.equals("socket") ? new ServerSocket(aPort) : new DatagramSocket(aPort);
                sPorts.put(key, new Held(socket, aScheme, aPort));
            } catch (IOException e) {
                close(socket);
                sPorts.put(key, null);
            }
        }
    }

    /** Releases the port: a held one is closed, with what waits. */
    public static synchronized void release(String aScheme, int aPort) {
        Held held = sPorts.remove(aScheme + ":" + aPort);
        if (held != null) {
            held.iTaken = true;
            close(held.iSocket);
            synchronized (held.iWaiting) {
                for (Object waiting : held.iWaiting) {
                    close(waiting instanceof Socket socket ? socket : null);
                }
            }
        }
    }

    /** For the peer of a connection that opens the port: the held port (its socket blocking), or null. */
    static Held take(String aScheme, int aPort) {
        Held held;
        synchronized (HeldPorts.class) {
            held = sPorts.get(aScheme + ":" + aPort);
            if (held == null) {
                return null;
            }
            sPorts.put(aScheme + ":" + aPort, null);
        }
        held.iTaken = true;
        try {
            held.iListener.join();
            held.timeout(0);
        } catch (InterruptedException | SocketException e) {
            throw new IllegalStateException(e);
        }
        return held;
    }

    /** The connection that had the port closed it: held again while registered. */
    static synchronized void closed(String aScheme, int aPort) {
        String key = aScheme + ":" + aPort;
        if (sPorts.containsKey(key) && sPorts.get(key) == null) {
            hold(aScheme, aPort);
        }
    }

    private static void close(Closeable aSocket) {
        try {
            if (aSocket != null) {
                aSocket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
