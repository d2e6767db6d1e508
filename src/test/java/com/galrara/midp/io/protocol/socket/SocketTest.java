/*
 * Checks socket connections from both sides. In the first test, a server thread on the loopback
 * address answers a client MIDlet. The MIDlet also prints the exception each bad URL gives, and
 * the test checks it. The second test starts a server-socket MIDlet and connects to it twice from
 * the test. serve handles the first test's two connections in order: an echo in capitals, then a
 * 3000-byte stream.
 */
package com.galrara.midp.io.protocol.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Path;
import java.util.concurrent.CompletableFuture;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import midlets.Sockets;
import suite.Suite;

class SocketTest {
    @TempDir
    Path iDrives;

    @Test
    void aMIDletTalksToAServerOnThisMachine() throws Exception {
        int refused;
        // The socket is bound only to learn a free port and is closed at once, so a connection to
        // that port is refused later.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            refused = gone.getLocalPort();
        }
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // serve runs on a pool thread, so its accept calls don't block the test. heard
            // completes with the first client's line, or with an exception's text.
            CompletableFuture<String> heard = CompletableFuture.supplyAsync(() -> serve(server));
            Suite.Run run = new Suite(iDrives, "Sockets").midlet("Sockets", Sockets.class)
                    .jad("Port", "" + server.getLocalPort())
                    .jad("Bad-URLs", "nosuch://x socket://127.0.0.1:http socket://127.0.0.1 socket://: socket://127.0.0.1:"
                            + refused)
                    .write().start("Sockets");

            assertEquals(0, run.exit(30), run.output());
            String out = run.output();
            // get waits for serve to finish both connections, and the MIDlet's output is shown on
            // failure.
            assertEquals("hello", heard.get(), out);
            assertTrue(out.contains("reply HELLO"), out);
            assertTrue(out.contains("options 0 1 5 true"), out);
            assertTrue(out.contains("remote 127.0.0.1:" + server.getLocalPort() + " local 127.0.0.1 true"), out);
            assertTrue(out.contains("negative options refused: 0 2 4"), out);
            assertTrue(out.contains("closed stream refused"), out);
            // The expected sum is 3000 times the character code of 'x', because serve sends
            // nothing but that letter.
            assertTrue(out.contains("stream 3000 bytes, sum " + 3000 * 'x'), out);
            assertTrue(out.contains("nosuch://x javax.microedition.io.ConnectionNotFoundException"), out);
            assertTrue(out.contains("socket://127.0.0.1:http java.lang.IllegalArgumentException"), out);
            assertTrue(out.contains("socket://127.0.0.1 java.lang.IllegalArgumentException"), out);
            assertTrue(out.contains("socket://: javax.microedition.io.ConnectionNotFoundException"), out);
            assertTrue(out.matches("(?s).*socket://127.0.0.1:" + refused + " javax.microedition.io.ConnectionNotFoundException.*"),
                    out);
        }
    }

    @Test
    void aServerSocketAcceptsTwoClientsInTurnInFullMode() throws Exception {
        int port;
        // Binding to port 0 and closing again yields a port number for the MIDlet to listen on.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        Suite.Run run = new Suite(iDrives, "Server").midlet("Server", Sockets.Server.class).jad("Port", "" + port)
                .write().start("-msid", "3", "-msin", "1", "Server");
        assertTrue(run.await("listening " + port + " true", 20), run.output());
        // Clients connect one after the other, so the MIDlet must accept again once the first
        // connection ends; each must get back "echo" and its own name.
        for (String name : new String[] { "one", "two" }) {
            try (Socket client = new Socket(InetAddress.getLoopbackAddress(), port)) {
                client.getOutputStream().write((name + "\n").getBytes());
                assertEquals("echo " + name, new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
            }
        }
        // After the second client, the MIDlet's blocked accept ends with InterruptedIOException,
        // and the test waits for that line.
        assertTrue(run.await("accept ended java.io.InterruptedIOException", 10), run.output());
        run.send("shutdown");
        assertEquals(0, run.exit(20), run.output());
    }

    /**
     * Answers the first client's line in capitals and waits for its close; sends the second
     * 3000 bytes and closes. The first client's line.
     */
    private static String serve(ServerSocket aServer) {
        try {
            String line;
            try (Socket first = aServer.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(first.getInputStream()));
                line = in.readLine();
                first.getOutputStream().write((line.toUpperCase() + "\n").getBytes());
                // This read blocks until the client closes or sends more, so the first connection
                // stays open until the MIDlet is done with it.
                in.read();
            }
            // Closing the stream and socket ends the data, so the client reads exactly 3000 bytes
            // and then the end of the stream.
            try (Socket second = aServer.accept(); OutputStream out = second.getOutputStream()) {
                out.write("x".repeat(3000).getBytes());
            }
            return line;
        } catch (Exception e) {
            return e.toString();
        }
    }
}
