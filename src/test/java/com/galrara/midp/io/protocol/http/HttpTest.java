/*
 * Runs the Http MIDlet in a suite against two servers on the loopback address and checks the lines
 * it prints: one server speaks plain HTTP, the other HTTPS with a key made fresh for this run.
 * keytool writes a PKCS12 store into the temporary drives folder. That one file gives the HTTPS
 * server its key and is also handed to the MIDlet's runtime as its trust store. serve puts the
 * same /page, /echo and fallback handlers on both servers, and reply writes every answer. Both
 * servers are stopped in finally, so a failed assertion leaves no listener running.
 */
package com.galrara.midp.io.protocol.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.security.KeyStore;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import midlets.Http;
import suite.Suite;

class HttpTest {
    @TempDir
    Path iDrives;

    @Test
    void aMIDletTalksToHttpAndHttpsServersOnThisMachine() throws Exception {
        Path keys = iDrives.resolve("server.p12");
        Process keytool = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "keytool").toString(),
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-dname", "CN=127.0.0.1, O=Tests, C=FI", "-ext",
                "SAN=ip:127.0.0.1", "-validity", "2", "-keystore", keys.toString(), "-storetype", "PKCS12",
                "-storepass", "secret").redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
        // Exit code 0 means the store file was written; the load below depends on it.
        assertEquals(0, keytool.waitFor());
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys.toFile())) {
            store.load(in, "secret".toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance("SunX509");
        keyManagers.init(store, "secret".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Trust managers and random source are left null, since only the server side presents a
        // key here.
        tls.init(keyManagers.getKeyManagers(), null, null);
        // Its validity bounds are compared later with what the MIDlet reports over HTTPS.
        X509Certificate cert = (X509Certificate) store.getCertificate("server");

        // Port 0 lets each server take a free port, which is read back later through getAddress.
        InetSocketAddress loopback = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        HttpServer http = serve(HttpServer.create(loopback, 0));
        HttpsServer https = HttpsServer.create(loopback, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        serve(https);
        try {
            int port = http.getAddress().getPort();
            // The JAD carries both base URLs, and the two trust store options let the MIDlet's
            // runtime accept the certificate, because the same store holds it.
            Suite.Run run = new Suite(iDrives, "Http").midlet("Http", Http.class)
                    .jad("Url", "http://127.0.0.1:" + port)
                    .jad("Https-Url", "https://127.0.0.1:" + https.getAddress().getPort())
                    .option("-Djavax.net.ssl.trustStore=" + keys).option("-Djavax.net.ssl.trustStorePassword=secret")
                    .write().start("Http");

            // The output is passed as the failure message, so a failed exit shows what the MIDlet
            // printed.
            assertEquals(0, run.exit(30), run.output());
            String out = run.output();
            assertTrue(out.contains("parts http 127.0.0.1 " + port + " /page a=1 top"), out);
            // Last-Modified: Sun, 06 Nov 1994 08:49:37 GMT
            assertTrue(out.contains("get 200 OK text/plain 10 hi 784111777000 true"), out);
            // (?s) lets . match line breaks, so the line may sit anywhere in the multi-line
            // output.
            assertTrue(out.matches("(?s).*header \\d+ hi.*"), out);
            assertTrue(out.contains("late property refused"), out);
            assertTrue(out.contains("body after close hello page"), out);
            assertTrue(out.contains("post 200 POST null ping"), out);
            assertTrue(out.contains("put refused"), out);
            assertTrue(out.contains("head 200 yes -1"), out);
            assertTrue(out.contains("missing 404 Not Found no such page"), out);
            assertTrue(out.contains("stream hello page"), out);
            // The subject is expected in the reverse of the -dname order, joined by semicolons,
            // and the validity bounds as epoch milliseconds taken from the certificate itself; the
            // TLS version may be any 3.x.
            assertTrue(out.matches("(?s).*https 200 TLS 3\\.\\d C=FI;O=Tests;CN=127\\.0\\.0\\.1 "
                    + cert.getNotBefore().getTime() + " " + cert.getNotAfter().getTime() + " hello page.*"), out);
            assertTrue(out.contains("default ports 80 443"), out);
            // Both malformed URLs must be refused, on consecutive lines and in this order.
            assertTrue(out.contains("http:/a refused\nhttp:// refused"), out);
        } finally {
            // A delay of 0 closes each server at once, without waiting for open exchanges.
            http.stop(0);
            https.stop(0);
        }
    }

    /**
     * /page: "hello page" (headers only for HEAD) with X-Echo from the request's X-Asked; /echo:
     * the method, X-Asked and the request's body; anything else: 404 and "no such page".
     */
    private static <S extends HttpServer> S serve(S aServer) {
        // Every handler is added before start, so no request can arrive while a path is still
        // unregistered.
        aServer.createContext("/page", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "text/plain");
            exchange.getResponseHeaders().add("Last-Modified", "Sun, 06 Nov 1994 08:49:37 GMT");
            exchange.getResponseHeaders().add("X-Page", "yes");
            String asked = exchange.getRequestHeaders().getFirst("X-Asked");
            if (asked != null) {
                exchange.getResponseHeaders().add("X-Echo", asked);
            }
            // A HEAD request gets a null body, which makes reply send length -1 and no body, while
            // the headers stay the same as for GET.
            reply(exchange, 200, exchange.getRequestMethod().equals("HEAD") ? null : "hello page");
        });
        // Without an X-Asked header, getFirst gives null, which prints as "null"; the test expects
        // "post 200 POST null ping" for this case.
        aServer.createContext("/echo", exchange -> reply(exchange, 200,
                exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Asked") + " " + new String(exchange.getRequestBody().readAllBytes())));
        // HttpServer picks the context with the longest matching prefix, so "/" only answers paths
        // that match neither /page nor /echo.
        aServer.createContext("/", exchange -> reply(exchange, 404, "no such page"));
        aServer.start();
        return aServer;
    }

    /**
     * Sends the status and headers, then the body, and closes the exchange so the client sees the
     * end of the response.
     */
    private static void reply(HttpExchange aExchange, int aCode, String aBody) throws java.io.IOException {
        byte[] body = aBody != null ? aBody.getBytes() : new byte[0];
        // A length of -1 tells HttpServer that no body follows. A non-null body gets its exact
        // byte count, for example 10 for "hello page".
        aExchange.sendResponseHeaders(aCode, aBody != null ? body.length : -1);
        aExchange.getResponseBody().write(body);
        aExchange.close();
    }
}
