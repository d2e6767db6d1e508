package javax.microedition.pki;

/**
 * A certificate: its subject, issuer, type, version, signature algorithm, serial number and
 * validity.
 */
public interface Certificate {
    String getSubject();

    String getIssuer();

    String getType();

    String getVersion();

    String getSigAlgName();

    long getNotBefore();

    long getNotAfter();

    String getSerialNumber();
}
