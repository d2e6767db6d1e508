package com.galrara.midp.io.protocol.http;

import com.galrara.lcdjava.lang.ObjectExtensions;
import com.galrara.util.BlockingOperation;
import com.galrara.util.NativeError;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * An HTTP connection over one transaction of the native HTTP session. In the setup state the
 * request method and properties are set and the output is buffered; the first method that needs
 * the response (or a flush of the output) sends the request, and the connection is connected:
 * the response code, message and headers are then kept here, and the body comes through the
 * native byte source. An open input stream keeps the byte source after the connection is closed.
 */
class HttpConnectionNative implements HttpConnection, NativeHttpByteSource
{
    static final int SETUP = 0;
    static final int CONNECTED = 1;
    static final int CLOSED = 2;

    static final String CLOSED_MSG = "Is closed";

    private static final String MONTHS = "JanFebMarAprMayJunJulAugSepOctNovDec";

    private final String iUrl;
    private final int iMode;

    // The native transaction; 0 once the byte source is closed.
    int iHandle;
    int iState;

    private String iProtocol;
    private String iHost;
    private int iPort;
    private String iFile;
    private String iQuery;
    private String iRef;

    private String iMethod = GET;
    // Names and values, one after the other.
    private final Vector iRequestProperties = new Vector();
    private final Vector iHeaders = new Vector();
    private int iResponseCode;
    private String iResponseMessage;

    private HttpOutputStream iOutput;
    private HttpInputStream iInput;

    // A native status of Integer.MAX_VALUE means pending; operationCompleteCallback completes it.
    private final BlockingOperation iOperation = new BlockingOperation();

    HttpConnectionNative( int aSessionHandle, String aUrl, int aMode, boolean aTimeouts )
        throws IOException
    {
        iUrl = aUrl;
        iMode = aMode;
        parseUrl( aUrl );
        iHandle = NativeError.checkIO( _createTransaction( aSessionHandle, aUrl, aTimeouts ) );
        ObjectExtensions.registerForFinalization( this );
    }

    /**
     * scheme://host[:port][file][?query][#ref]; the port defaults to 80, or 443 for https. A URL
     * without a host gives IllegalArgumentException.
     */
    private void parseUrl( String aUrl )
    {
        int colon = aUrl.indexOf( ':' );
        iProtocol = aUrl.substring( 0, colon );
        String rest = aUrl.substring( colon + 1 );
        int index = rest.indexOf( '#' );
        if ( index != -1 )
        {
            iRef = rest.substring( index + 1 );
            rest = rest.substring( 0, index );
        }
        index = rest.indexOf( '?' );
        if ( index != -1 )
        {
            iQuery = rest.substring( index + 1 );
            rest = rest.substring( 0, index );
        }
        iPort = iProtocol.equals( "https" ) ? 443 : 80;
        if ( rest.startsWith( "//" ) )
        {
            index = rest.indexOf( '/', 2 );
            if ( index == -1 )
            {
                index = rest.length();
            }
            iHost = rest.substring( 2, index );
            rest = rest.substring( index );
            int portIndex = iHost.lastIndexOf( ':' );
            if ( portIndex > iHost.lastIndexOf( ']' ) )
            {
                // A port that is not a number throws NumberFormatException, an
                // IllegalArgumentException.
                iPort = Integer.parseInt( iHost.substring( portIndex + 1 ) );
                iHost = iHost.substring( 0, portIndex );
            }
        }
        if ( iHost == null || iHost.length() == 0 )
        {
            throw new IllegalArgumentException( "No host: " + aUrl );
        }
        iFile = rest.length() > 0 ? rest : null;
    }

    public String getURL()
    {
        return iUrl;
    }

    public String getProtocol()
    {
        return iProtocol;
    }

    public String getHost()
    {
        return iHost;
    }

    public int getPort()
    {
        return iPort;
    }

    public String getFile()
    {
        return iFile;
    }

    public String getQuery()
    {
        return iQuery;
    }

    public String getRef()
    {
        return iRef;
    }

    public String getRequestMethod()
    {
        return iMethod;
    }

    public void setRequestMethod( String aMethod ) throws IOException
    {
        ensureSetup();
        if ( !aMethod.equals( GET ) && !aMethod.equals( HEAD ) && !aMethod.equals( POST ) )
        {
            throw new IOException( "Method: " + aMethod );
        }
        // Ignored once the output stream is open.
        if ( iOutput == null )
        {
            iMethod = aMethod;
        }
    }

    public String getRequestProperty( String aKey )
    {
        int index = find( iRequestProperties, aKey );
        return index != -1 ? (String)iRequestProperties.elementAt( index + 1 ) : null;
    }

    public void setRequestProperty( String aKey, String aValue ) throws IOException
    {
        ensureSetup();
        if ( iOutput != null )
        {
            // Ignored once the output stream is open.
            return;
        }
        int index = find( iRequestProperties, aKey );
        if ( index != -1 )
        {
            iRequestProperties.setElementAt( aValue, index + 1 );
        }
        else
        {
            iRequestProperties.addElement( aKey );
            iRequestProperties.addElement( aValue );
        }
    }

    public int getResponseCode() throws IOException
    {
        connect();
        return iResponseCode;
    }

    public String getResponseMessage() throws IOException
    {
        connect();
        return iResponseMessage;
    }

    public String getHeaderField( String aName ) throws IOException
    {
        connect();
        int index = find( iHeaders, aName );
        return index != -1 ? (String)iHeaders.elementAt( index + 1 ) : null;
    }

    public String getHeaderField( int aIndex ) throws IOException
    {
        return header( aIndex * 2 + 1 );
    }

    public String getHeaderFieldKey( int aIndex ) throws IOException
    {
        return header( aIndex * 2 );
    }

    private String header( int aIndex ) throws IOException
    {
        connect();
        return ( aIndex >= 0 && aIndex < iHeaders.size() ) ? (String)iHeaders.elementAt( aIndex ) : null;
    }

    public int getHeaderFieldInt( String aName, int aDefault ) throws IOException
    {
        String value = getHeaderField( aName );
        try
        {
            return value != null ? Integer.parseInt( value.trim() ) : aDefault;
        }
        catch ( NumberFormatException e )
        {
            return aDefault;
        }
    }

    public long getHeaderFieldDate( String aName, long aDefault ) throws IOException
    {
        String value = getHeaderField( aName );
        return value != null ? parseDate( value.trim(), aDefault ) : aDefault;
    }

    /**
     * An RFC 1123 date ("Sun, 06 Nov 1994 08:49:37 GMT") in milliseconds; aDefault for another
     * form.
     */
    private static long parseDate( String aDate, long aDefault )
    {
        String date = aDate.substring( aDate.indexOf( ',' ) + 1 ).trim();
        try
        {
            int month = MONTHS.indexOf( date.substring( 3, 6 ) );
            if ( month < 0 || month % 3 != 0 || !date.endsWith( "GMT" ) )
            {
                return aDefault;
            }
            Calendar calendar = Calendar.getInstance( TimeZone.getTimeZone( "GMT" ) );
            calendar.set( Calendar.DAY_OF_MONTH, Integer.parseInt( date.substring( 0, 2 ) ) );
            calendar.set( Calendar.MONTH, month / 3 );
            calendar.set( Calendar.YEAR, Integer.parseInt( date.substring( 7, 11 ) ) );
            calendar.set( Calendar.HOUR_OF_DAY, Integer.parseInt( date.substring( 12, 14 ) ) );
            calendar.set( Calendar.MINUTE, Integer.parseInt( date.substring( 15, 17 ) ) );
            calendar.set( Calendar.SECOND, Integer.parseInt( date.substring( 18, 20 ) ) );
            calendar.set( Calendar.MILLISECOND, 0 );
            return calendar.getTime().getTime();
        }
        catch ( RuntimeException e )
        {
            return aDefault;
        }
    }

    public long getExpiration() throws IOException
    {
        return getHeaderFieldDate( "expires", 0 );
    }

    public long getDate() throws IOException
    {
        return getHeaderFieldDate( "date", 0 );
    }

    public long getLastModified() throws IOException
    {
        return getHeaderFieldDate( "last-modified", 0 );
    }

    // ContentConnection's getters throw nothing: a request that fails gives null or -1.

    public String getType()
    {
        try
        {
            return getHeaderField( "content-type" );
        }
        catch ( IOException e )
        {
            return null;
        }
    }

    public String getEncoding()
    {
        try
        {
            return getHeaderField( "content-encoding" );
        }
        catch ( IOException e )
        {
            return null;
        }
    }

    public long getLength()
    {
        try
        {
            return getHeaderFieldInt( "content-length", -1 );
        }
        catch ( IOException e )
        {
            return -1;
        }
    }

    public InputStream openInputStream() throws IOException
    {
        checkMode( Connector.READ );
        if ( iInput != null )
        {
            throw new IOException( "Input stream already opened" );
        }
        connect();
        iInput = new HttpInputStream();
        return iInput;
    }

    public DataInputStream openDataInputStream() throws IOException
    {
        return new DataInputStream( openInputStream() );
    }

    public OutputStream openOutputStream() throws IOException
    {
        checkMode( Connector.WRITE );
        ensureSetup();
        if ( iOutput != null )
        {
            throw new IOException( "Output stream already opened" );
        }
        iOutput = new HttpOutputStream();
        return iOutput;
    }

    public DataOutputStream openDataOutputStream() throws IOException
    {
        return new DataOutputStream( openOutputStream() );
    }

    /**
     * Closes the byte source too, unless an input stream is still open: that stream closes it.
     */
    public void close() throws IOException
    {
        if ( iState != CLOSED )
        {
            iState = CLOSED;
            if ( iInput == null || iInput.iClosed )
            {
                closeByteSource();
            }
        }
    }

    private void checkMode( int aMode ) throws IOException
    {
        if ( ( iMode & aMode ) == 0 )
        {
            throw new IOException( "Invalid mode" );
        }
    }

    private void ensureSetup() throws IOException
    {
        if ( iState != SETUP )
        {
            throw new IOException( iState == CLOSED ? CLOSED_MSG : "Request already sent" );
        }
    }

    private static int find( Vector aPairs, String aName )
    {
        for ( int i = 0; i < aPairs.size(); i += 2 )
        {
            if ( aName.equalsIgnoreCase( (String)aPairs.elementAt( i ) ) )
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Sends the request with the buffered output, unless it is sent already, and keeps the
     * response's code, message and headers.
     */
    void connect() throws IOException
    {
        synchronized ( iOperation.getLock() )
        {
            if ( iState == CLOSED )
            {
                throw new IOException( CLOSED_MSG );
            }
            if ( iState == CONNECTED )
            {
                return;
            }
            String[] properties = new String[ iRequestProperties.size() ];
            iRequestProperties.copyInto( properties );
            byte[] body = iOutput != null ? iOutput.iBuffer.toByteArray() : null;
            iResponseCode = NativeError.checkIO( complete( _submit( iHandle, iMethod, properties, body ) ) );
            iResponseMessage = _getResponseMessage( iHandle );
            String[] headers = _getHeaders( iHandle );
            for ( int i = 0; i < headers.length; i++ )
            {
                iHeaders.addElement( headers[ i ] );
            }
            iState = CONNECTED;
        }
    }

    private int complete( int aStatus )
    {
        if ( aStatus == Integer.MAX_VALUE )
        {
            iOperation.waitForCompletion();
            aStatus = iOperation.getResult();
        }
        return aStatus;
    }

    /** Up to aExpectedLen bytes of the body into aDest; 0 at its end. */
    public int getBytes( byte[] aDest, int aExpectedLen ) throws IOException
    {
        synchronized ( iOperation.getLock() )
        {
            if ( iHandle == 0 )
            {
                throw new IOException( CLOSED_MSG );
            }
            return NativeError.checkIO( complete( _getBytes( iHandle, aDest, aExpectedLen ) ) );
        }
    }

    /** Ends the native transaction; a pending read then completes with an error. */
    public void closeByteSource()
    {
        int handle = iHandle;
        iHandle = 0;
        if ( handle != 0 )
        {
            _close( handle );
        }
    }

    void registeredFinalize()
    {
        closeByteSource();
    }

    /** Completes a pending _submit (the response code or an error) or _getBytes (a count or an error). */
    private void operationCompleteCallback( int aResult )
    {
        iOperation.notifyCompleted( aResult );
    }

    /** The transaction's handle, or a negative error. */
    private native int _createTransaction( int aSessionHandle, String aUrl, boolean aTimeouts );

    /**
     * Sends the request: the properties are names and values one after the other; aBody is null
     * when there is no output. The response code, a negative error, or pending.
     */
    private native int _submit( int aHandle, String aMethod, String[] aProperties, byte[] aBody );

    private native String _getResponseMessage( int aHandle );

    /** The response's header names and values, one after the other. */
    private native String[] _getHeaders( int aHandle );

    /** A count of body bytes copied into aDest (0 at the end), a negative error, or pending. */
    private native int _getBytes( int aHandle, byte[] aDest, int aLength );

    private native void _close( int aHandle );

    /** The request's body, buffered until the request is sent; flush and close send it. */
    private final class HttpOutputStream extends OutputStream
    {
        final ByteArrayOutputStream iBuffer = new ByteArrayOutputStream();

        public void write( int aByte ) throws IOException
        {
            ensureSetup();
            iBuffer.write( aByte );
        }

        public void write( byte[] aBytes, int aOffset, int aLength ) throws IOException
        {
            ensureSetup();
            iBuffer.write( aBytes, aOffset, aLength );
        }

        public void flush() throws IOException
        {
            if ( iState == SETUP )
            {
                connect();
            }
        }

        public void close() throws IOException
        {
            flush();
        }
    }

    /** The response's body through the byte source. */
    private final class HttpInputStream extends InputStream
    {
        private final byte[] iBuffer = new byte[ 1024 ];
        private int iOffset;
        private int iLength;
        boolean iClosed;

        public int read() throws IOException
        {
            return fill() ? iBuffer[ iOffset++ ] & 0xff : -1;
        }

        public int read( byte[] aBytes, int aOffset, int aLength ) throws IOException
        {
            if ( aLength == 0 )
            {
                return 0;
            }
            if ( !fill() )
            {
                return -1;
            }
            int count = Math.min( aLength, iLength - iOffset );
            System.arraycopy( iBuffer, iOffset, aBytes, aOffset, count );
            iOffset += count;
            return count;
        }

        public int available()
        {
            return iLength - iOffset;
        }

        public void close()
        {
            if ( !iClosed )
            {
                iClosed = true;
                if ( iState == CLOSED )
                {
                    closeByteSource();
                }
            }
        }

        /** Whether bytes are buffered, after reading more when none are; false at the end. */
        private boolean fill() throws IOException
        {
            if ( iClosed )
            {
                throw new IOException( CLOSED_MSG );
            }
            if ( iOffset == iLength )
            {
                iLength = getBytes( iBuffer, iBuffer.length );
                iOffset = 0;
            }
            return iOffset < iLength;
        }
    }
}
