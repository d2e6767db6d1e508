package javax.microedition.io;

import javax.microedition.pki.Certificate;

/**
 * The secure transport of an opened connection: its protocol, cipher suite and server
 * certificate.
 */
public interface SecurityInfo {
    Certificate getServerCertificate();

    String getProtocolVersion();

    String getProtocolName();

    String getCipherSuite();
}
