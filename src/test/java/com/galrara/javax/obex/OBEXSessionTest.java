package com.galrara.javax.obex;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.util.*;

import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;
import javax.obex.*;
import javax.obex.Operation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** An OBEX client and server session joined over in-memory pipes, as tcpobex joins them over a socket. */
@Timeout(10)
class OBEXSessionTest {
    record Pipe(InputStream in, OutputStream out) implements StreamConnection {
        public InputStream openInputStream() { return in; }
        public DataInputStream openDataInputStream() { return new DataInputStream(in); }
        public OutputStream openOutputStream() { return out; }
        public DataOutputStream openDataOutputStream() { return new DataOutputStream(out); }
        public void close() throws IOException { in.close(); out.close(); }
    }

    record Auth(String password) implements Authenticator {
        public PasswordAuthentication onAuthenticationChallenge(String realm, boolean userId, boolean full) {
            return new PasswordAuthentication(null, password.getBytes());
        }
        public byte[] onAuthenticationResponse(byte[] userName) { return "secret".getBytes(); }
    }

    static class Server extends ServerRequestHandler {
        Map<String, byte[]> store = new HashMap<>();
        Map<Integer, Object> seen = new HashMap<>();
        int puts;
        boolean challenge;

        public int onConnect(HeaderSet request, HeaderSet reply) {
            seen.put(HeaderSet.TARGET, get(request, HeaderSet.TARGET));
            if (!challenge) return ResponseCodes.OBEX_HTTP_OK;
            challenge = false;
            reply.createAuthenticationChallenge("files", false, true);
            return ResponseCodes.OBEX_HTTP_UNAUTHORIZED;
        }
        public int onPut(Operation op) {
            puts++;
            try {
                HeaderSet hs = op.getReceivedHeaders();
                String name = (String) hs.getHeader(HeaderSet.NAME);
                if (name.startsWith("ro")) return ResponseCodes.OBEX_HTTP_FORBIDDEN;
                seen.put(HeaderSet.TYPE, hs.getHeader(HeaderSet.TYPE));
                seen.put(HeaderSet.TIME_4_BYTE, hs.getHeader(HeaderSet.TIME_4_BYTE));
                store.put(name, op.openInputStream().readAllBytes());
                return ResponseCodes.OBEX_HTTP_OK;
            } catch (IOException e) { return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR; }
        }
        public int onGet(Operation op) {
            try {
                byte[] data = store.get(get(op.getReceivedHeaders(), HeaderSet.NAME));
                if (data == null) return ResponseCodes.OBEX_HTTP_NOT_FOUND;
                HeaderSet reply = createHeaderSet();
                if (data.length > 100) reply.setHeader(HeaderSet.LENGTH, (long) data.length);
                op.sendHeaders(reply);
                try (OutputStream out = op.openOutputStream()) { out.write(data); }
                return ResponseCodes.OBEX_HTTP_OK;
            } catch (IOException e) { return ResponseCodes.OBEX_HTTP_INTERNAL_ERROR; }
        }
        public int onSetPath(HeaderSet request, HeaderSet reply, boolean backup, boolean create) {
            seen.put(HeaderSet.NAME, get(request, HeaderSet.NAME));
            return ResponseCodes.OBEX_HTTP_OK;
        }
        public int onDelete(HeaderSet request, HeaderSet reply) {
            store.remove(get(request, HeaderSet.NAME));
            return ResponseCodes.OBEX_HTTP_OK;
        }
        static Object get(HeaderSet hs, int id) {
            try { return hs.getHeader(id); } catch (IOException e) { throw new UncheckedIOException(e); }
        }
    }

    static ClientConnection open(ServerRequestHandler handler, Authenticator auth) throws IOException {
        PipedInputStream toServer = new PipedInputStream(1 << 16), toClient = new PipedInputStream(1 << 16);
        Pipe server = new Pipe(toServer, new PipedOutputStream(toClient));
        Pipe client = new Pipe(toClient, new PipedOutputStream(toServer));
        new Acceptor(new StreamConnectionNotifier() {
            public StreamConnection acceptAndOpen() { return server; }
            public void close() {}
        }, 4096).acceptAndOpen(handler, auth);
        return new ClientConnection(client, 4096);
    }

    static HeaderSet named(ClientSession cs, String name) {
        HeaderSet hs = cs.createHeaderSet();
        hs.setHeader(HeaderSet.NAME, name);
        return hs;
    }

    static int put(ClientSession cs, HeaderSet hs, byte[] data) throws IOException {
        Operation op = cs.put(hs);
        try (OutputStream out = op.openOutputStream()) { out.write(data); }
        int rc = op.getResponseCode();
        op.close();
        return rc;
    }

    @Test
    void sessionPutsGetsSetsPathDeletesAndDisconnects() throws IOException {
        Server server = new Server();
        ClientConnection cs = open(server, null);
        HeaderSet hs = cs.createHeaderSet();
        hs.setHeader(HeaderSet.TARGET, new byte[] {1, 2, 3});
        assertEquals(0xA0, cs.connect(hs).getResponseCode());
        assertArrayEquals(new byte[] {1, 2, 3}, (byte[]) server.seen.get(HeaderSet.TARGET));

        hs = named(cs, "a.txt");
        hs.setHeader(HeaderSet.TYPE, "text/plain");
        Calendar time = Calendar.getInstance();
        hs.setHeader(HeaderSet.TIME_4_BYTE, time);
        assertEquals(0xA0, put(cs, hs, "hello".getBytes()));
        assertEquals("text/plain", server.seen.get(HeaderSet.TYPE));
        assertEquals(time.getTimeInMillis() / 1000, ((Calendar) server.seen.get(HeaderSet.TIME_4_BYTE)).getTimeInMillis() / 1000);
        hs.setHeader(HeaderSet.NAME, "b.txt"); // the same HeaderSet again
        assertEquals(0xA0, put(cs, hs, "world".getBytes()));
        byte[] big = new byte[10000];
        new Random(1).nextBytes(big);
        assertEquals(0xA0, put(cs, named(cs, "big.bin"), big));
        assertEquals("hello", new String(server.store.get("a.txt")));
        assertEquals("world", new String(server.store.get("b.txt")));
        assertArrayEquals(big, server.store.get("big.bin"));

        Operation get = cs.get(named(cs, "big.bin"));
        assertArrayEquals(big, get.openInputStream().readAllBytes());
        assertEquals(0xA0, get.getResponseCode());
        assertEquals(10000L, get.getReceivedHeaders().getHeader(HeaderSet.LENGTH));
        get.close();
        get = cs.get(named(cs, "a.txt")); // the code before the body
        assertEquals(0xA0, get.getResponseCode());
        get.close();

        assertEquals(0xA0, cs.setPath(named(cs, "docs"), false, true).getResponseCode());
        assertEquals("docs", server.seen.get(HeaderSet.NAME));
        assertEquals(0xA0, cs.delete(named(cs, "a.txt")).getResponseCode());
        assertFalse(server.store.containsKey("a.txt"));
        assertEquals(3, server.puts); // no GET reached onPut
        assertEquals(0xA0, cs.disconnect(null).getResponseCode());
        cs.close();
    }

    @Test
    void errorCodesEndTheOperationAndTheSessionStaysInStep() throws IOException {
        Server server = new Server();
        ClientConnection cs = open(server, null);
        cs.connect(null);
        Operation get = cs.get(named(cs, "none"));
        assertEquals(-1, get.openInputStream().read());
        assertEquals(0xC4, get.getResponseCode());
        assertEquals(0xC3, put(cs, named(cs, "ro.bin"), new byte[10000]));
        assertEquals(1, server.puts);
        assertEquals(0xA0, cs.setPath(named(cs, "docs"), false, true).getResponseCode());
        cs.close();
    }

    @Test
    void authenticationAcceptsTheRightPasswordAndRefusesAWrongOne() throws IOException {
        for (String password : new String[] {"secret", "wrong"}) {
            // the client challenges the server
            ClientConnection cs = open(new Server(), new Auth(password));
            cs.setAuthenticator(new Auth("secret"));
            HeaderSet hs = cs.createHeaderSet();
            hs.createAuthenticationChallenge("files", true, true);
            if (password.equals("secret")) assertEquals(0xA0, cs.connect(hs).getResponseCode());
            else assertThrows(IOException.class, () -> cs.connect(hs));
            cs.close();
            // the server challenges the client, which gives no user name
            Server server = new Server();
            server.challenge = true;
            ClientConnection cs2 = open(server, new Auth("secret"));
            cs2.setAuthenticator(new Auth(password));
            assertEquals(password.equals("secret") ? 0xA0 : 0x43, cs2.connect(null).getResponseCode());
            cs2.close();
        }
    }

    @Test
    void aReadWaitsPastAContinueThatCarriesOnlyHeaders() throws IOException {
        PipedInputStream toServer = new PipedInputStream(), toClient = new PipedInputStream();
        DataInputStream in = new DataInputStream(toServer);
        DataOutputStream out = new DataOutputStream(new PipedOutputStream(toClient));
        ClientConnection cs = new ClientConnection(new Pipe(toClient, new PipedOutputStream(toServer)), 4096);
        int[][] replies = {{0xA0, 0, 7, 0x10, 0, 0x10, 0}, {0x90, 0, 8, 0xC3, 0, 0, 0, 3}, {0xA0, 0, 9, 0x49, 0, 6, 'a', 'b', 'c'}};
        new Thread(() -> {
            try {
                for (int[] reply : replies) {
                    in.readUnsignedByte();
                    in.skipNBytes(in.readUnsignedShort() - 3);
                    for (int b : reply) out.write(b);
                    out.flush();
                }
            } catch (IOException e) { throw new UncheckedIOException(e); }
        }).start();
        cs.connect(null);
        assertEquals("abc", new String(cs.get(null).openInputStream().readAllBytes()));
    }
}
