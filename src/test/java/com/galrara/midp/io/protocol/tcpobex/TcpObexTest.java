/*
 * Starts an OBEX server suite on a free TCP port and then a client suite that connects to it. It
 * checks both outputs in order: authentication both ways, connect, put, get, setpath, delete and
 * disconnect, then a connection with the wrong password. The server runs until the test sends
 * shutdown, after the client has exited.
 */
package com.galrara.midp.io.protocol.tcpobex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import midlets.Obex;
import suite.Suite;

class TcpObexTest {
    @TempDir
    Path iDrives;

    @Test
    void aSuiteServesOBEXToAnotherOverTCP() throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            // The probe socket closes right away, leaving its port number for the server suite to
            // listen on.
            port = free.getLocalPort();
        }
        Suite.Run server = new Suite(iDrives, "Server").midlet("Server", Obex.class).jad("Port", "" + port)
                .write().start("-msid", "1", "-msin", "1", "Server");
        // The client starts only after the server prints that it listens, so its connect is not
        // made before the port is open.
        assertTrue(server.await("server listening", 20), server.output());
        Suite.Run client = new Suite(iDrives, "Client").midlet("Client", Obex.Client.class).classes(Obex.class)
                .jad("Port", "" + port).write().start("Client");
        // A failure message joins both outputs, because a client failure may come from the server
        // side.
        assertEquals(0, client.exit(30), client.output() + server.output());
        server.send("shutdown");
        assertEquals(0, server.exit(20), server.output());

        String out = client.output();
        assertTrue(out.contains("client serve javax.microedition.io.ConnectionNotFoundException"), out);
        // The .* between steps means every step must appear, and in this order, anywhere in the
        // output.
        assertTrue(out.matches("(?s).*client checks server.*client challenged, realm files.*client connect a0 who files"
                + ".*client put a0 a0.*client get a0 application/octet-stream length 10000 user 7 10000 bytes, sum 1273800"
                + ".*client setpath a0 in docs.*client delete a0.*client disconnect a0.*client wrong password 43.*"), out);
        String in = server.output();
        assertTrue(in.matches("(?s).*server challenged, realm server.*server checks client.*server connect target inbox"
                + ".*server put a.txt text/plain small length 5 headers 1 42 5 c3 30 from client 5 bytes, sum 532"
                + ".*server put big.bin application/octet-stream large length 10000 headers 1 42 5 c3 30 from client"
                + " 10000 bytes, sum 1273800.*server get big.bin"
                + ".*server setpath docs false true.*server delete a.txt true.*server disconnect.*server checks client.*"), in);
        // Splitting on the phrase yields one more piece than it has occurrences, when it is
        // followed by more text: one connect gives two pieces and a count of 1.
        assertEquals(1, in.split("server connect").length - 1, in); // the wrong password reached no handler
    }
}
