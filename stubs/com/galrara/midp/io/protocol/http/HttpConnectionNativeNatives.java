/*
 * Stand-in for the OS side of HttpConnectionNative's natives: the phone's HTTP stack, over
 * java.net.HttpURLConnection (HttpsURLConnection for https). A transaction sends its request and
 * reads its body on worker threads, and completes each pending operation through
 * operationCompleteCallback on its session's event server. Redirects are not followed; when the
 * connection asked for timeouts, connecting and reading time out after kvm.httpTimeout ms.
 */
package com.galrara.midp.io.protocol.http;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.function.IntSupplier;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;
import javax.net.ssl.HttpsURLConnection;

import com.galrara.gcf.Peer;
import com.galrara.util.NativeError;

import kvm.Handles;

final class HttpConnectionNativeNatives {
    static final Handles<Transaction> sTransactions = new Handles<>();

    static int _createTransaction(HttpConnectionNative aConnection, int aSessionHandle, String aUrl,
            boolean aTimeouts) {
        Integer server = ProtocolNatives.sSessions.get(aSessionHandle);
        if (server == null) {
            return Peer.KErrArgument;
        }
        try {
            return sTransactions.add(new Transaction(aConnection, server, new URL(aUrl), aTimeouts));
        } catch (MalformedURLException e) {
            return NativeError.KErrBadName;
        }
    }

    static int _submit(HttpConnectionNative aConnection, int aHandle, String aMethod, String[] aProperties,
            byte[] aBody) {
        Transaction transaction = sTransactions.get(aHandle);
        return transaction.pending(() -> transaction.submit(aMethod, aProperties, aBody));
    }

    static String _getResponseMessage(HttpConnectionNative aConnection, int aHandle) {
        try {
            return sTransactions.get(aHandle).iHttp.getResponseMessage();
        } catch (IOException e) {
            return null;
        }
    }

    static String[] _getHeaders(HttpConnectionNative aConnection, int aHandle) {
        HttpURLConnection http = sTransactions.get(aHandle).iHttp;
        List<String> pairs = new ArrayList<>();
        for (int i = 0; http.getHeaderField(i) != null; i++) {
            // Index 0 is the status line, with no name.
            if (http.getHeaderFieldKey(i) != null) {
                pairs.add(http.getHeaderFieldKey(i));
                pairs.add(http.getHeaderField(i));
            }
        }
        return pairs.toArray(new String[0]);
    }

    static int _getBytes(HttpConnectionNative aConnection, int aHandle, byte[] aDest, int aLength) {
        Transaction transaction = sTransactions.get(aHandle);
        return transaction.pending(() -> transaction.read(aDest, aLength));
    }

    static void _close(HttpConnectionNative aConnection, int aHandle) {
        Transaction transaction = sTransactions.remove(aHandle);
        if (transaction != null) {
            transaction.close();
        }
    }

    static final class Transaction {
        private final HttpConnectionNative iConnection;
        private final int iServer;
        private final URL iUrl;
        private final boolean iTimeouts;
        private volatile boolean iClosed;
        volatile HttpURLConnection iHttp;
        private InputStream iBody;
        /** Of https: protocol name and version, cipher suite, the certificate's strings. */
        String[] iSecurityInfo;
        final long[] iValidity = new long[2];

        Transaction(HttpConnectionNative aConnection, int aServer, URL aUrl, boolean aTimeouts) {
            iConnection = aConnection;
            iServer = aServer;
            iUrl = aUrl;
            iTimeouts = aTimeouts;
        }

        /** Runs the operation on a worker thread, which calls back with its result; PENDING. */
        int pending(IntSupplier aOperation) {
            Thread worker = new Thread(() -> Peer.post(iServer, iConnection, "operationCompleteCallback",
                    aOperation.getAsInt()), "http");
            worker.setDaemon(true);
            worker.start();
            return Peer.PENDING;
        }

        /** The response code, or an error. */
        int submit(String aMethod, String[] aProperties, byte[] aBody) {
            try {
                HttpURLConnection http = (HttpURLConnection) iUrl.openConnection();
                iHttp = http;
                http.setInstanceFollowRedirects(false);
                http.setUseCaches(false);
                if (iTimeouts) {
                    int timeout = Integer.parseInt(System.getProperty("kvm.httpTimeout", "30000").trim());
                    http.setConnectTimeout(timeout);
                    http.setReadTimeout(timeout);
                }
                http.setRequestMethod(aMethod);
                for (int i = 0; i + 1 < aProperties.length; i += 2) {
                    http.setRequestProperty(aProperties[i], aProperties[i + 1]);
                }
                if (aBody != null) {
                    http.setDoOutput(true);
                    http.setFixedLengthStreamingMode(aBody.length);
                }
                http.connect();
                if (http instanceof HttpsURLConnection) {
                    // Taken now: the JDK forgets the session once an empty body is read.
                    secured((HttpsURLConnection) http);
                }
                if (aBody != null) {
                    try (OutputStream out = http.getOutputStream()) {
                        out.write(aBody);
                    }
                }
                int code = http.getResponseCode();
                iBody = code >= 400 ? http.getErrorStream() : http.getInputStream();
                return code;
            } catch (IOException e) {
                return iClosed ? Peer.KErrCancel : Peer.code(e);
            }
        }

        /** A count of bytes read into aDest, 0 at the end of the body, or an error. */
        int read(byte[] aDest, int aLength) {
            try {
                int count = iBody != null ? iBody.read(aDest, 0, aLength) : -1;
                return Math.max(count, 0);
            } catch (IOException e) {
                return iClosed ? Peer.KErrCancel : Peer.code(e);
            }
        }

        /** Ends the transaction; an operation still running then fails. */
        void close() {
            iClosed = true;
            if (iHttp != null) {
                iHttp.disconnect();
            }
        }

        private void secured(HttpsURLConnection aHttps) throws IOException {
            X509Certificate certificate = (X509Certificate) aHttps.getServerCertificates()[0];
            String protocol = aHttps.getSSLSession().orElseThrow().getProtocol();
            // SSL 3.0 is "3.0", TLS 1.0 "3.1", TLS 1.3 "3.4": the record layer's version numbers.
            String version = !protocol.startsWith("TLSv1") ? "3.0"
                    : "3." + (protocol.length() > 6 ? Integer.parseInt(protocol.substring(6)) + 1 : 1);
            StringJoiner serial = new StringJoiner(":");
            byte[] bytes = certificate.getSerialNumber().toByteArray();
            for (int i = bytes.length > 1 && bytes[0] == 0 ? 1 : 0; i < bytes.length; i++) {
                serial.add(String.format("%02X", bytes[i]));
            }
            iValidity[0] = certificate.getNotBefore().getTime();
            iValidity[1] = certificate.getNotAfter().getTime();
            iSecurityInfo = new String[] { protocol.startsWith("TLS") ? "TLS" : "SSL", version,
                    aHttps.getCipherSuite(), name(certificate.getSubjectX500Principal().getName()),
                    name(certificate.getIssuerX500Principal().getName()), "X.509",
                    // The value that the certificate encodes: 2 for an X.509 v3 certificate.
                    String.valueOf(certificate.getVersion() - 1), certificate.getSigAlgName(), serial.toString() };
        }

        /** An RFC 2253 name as "C=..;O=..;CN=..", the most significant part first. */
        private static String name(String aRfc2253) throws IOException {
            StringJoiner name = new StringJoiner(";");
            try {
                for (Rdn rdn : new LdapName(aRfc2253).getRdns()) {
                    name.add(rdn.getType() + "=" + rdn.getValue());
                }
            } catch (InvalidNameException e) {
                throw new IOException(e);
            }
            return name.toString();
        }
    }
}
