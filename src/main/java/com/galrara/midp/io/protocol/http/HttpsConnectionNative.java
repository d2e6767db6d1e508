package com.galrara.midp.io.protocol.http;

import com.galrara.gcf.common.CertificateImpl;
import com.galrara.util.NativeError;

import java.io.IOException;

import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;
import javax.microedition.pki.Certificate;

/**
 * An HTTPS connection: an HTTP connection whose transaction runs over a secure transport, and
 * the security information of that transport once the request is sent.
 */
final class HttpsConnectionNative extends HttpConnectionNative implements HttpsConnection, SecurityInfo
{
    // Protocol name, protocol version and cipher suite, then the server certificate's strings
    // as CertificateImpl reads them (subject, issuer, type, version, signature algorithm,
    // serial number).
    private String[] iSecurityInfo;
    private Certificate iCertificate;

    HttpsConnectionNative( int aSessionHandle, String aUrl, int aMode, boolean aTimeouts )
        throws IOException
    {
        super( aSessionHandle, aUrl, aMode, aTimeouts );
    }

    /** Sends the request first if it is not sent yet. */
    public SecurityInfo getSecurityInfo() throws IOException
    {
        connect();
        if ( iSecurityInfo == null )
        {
            long[] validity = new long[ 2 ];
            iSecurityInfo = (String[])NativeError.checkOOM( _getSecurityInfo( iHandle, validity ) );
            iCertificate = new CertificateImpl( iSecurityInfo, validity );
        }
        return this;
    }

    public Certificate getServerCertificate()
    {
        return iCertificate;
    }

    public String getProtocolName()
    {
        return iSecurityInfo[ 0 ];
    }

    public String getProtocolVersion()
    {
        return iSecurityInfo[ 1 ];
    }

    public String getCipherSuite()
    {
        return iSecurityInfo[ 2 ];
    }

    /**
     * The strings of iSecurityInfo; aValidity gets the certificate's not-before and not-after
     * times in milliseconds.
     */
    private native String[] _getSecurityInfo( int aHandle, long[] aValidity );
}
