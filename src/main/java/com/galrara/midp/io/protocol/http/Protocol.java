/*
 * Connection factory for "http:" URIs that also opens connections for the https protocol class.
 * Both kinds of connection share one native HTTP session. The session is created lazily from the
 * GCF server handle on the first open, and its handle is kept in iNativeHttpSessionHandle. The
 * constructor registers this object for finalization, so registeredFinalize can dispose the
 * session later.
 */
package com.galrara.midp.io.protocol.http;

import com.galrara.gcf.GCFConnector;
import com.galrara.gcf.ProtocolBase;
import com.galrara.gcf.URI;
import com.galrara.lcdjava.lang.ObjectExtensions;
import com.galrara.util.NativeError;

import java.io.IOException;

import javax.microedition.io.Connection;

public final class Protocol extends ProtocolBase 
{
    int iServerHandle;
    int iNativeHttpSessionHandle ;
    
    public Protocol(  )
    {
        super( "http", null );
        iServerHandle = GCFConnector.getServerHandle();
        // Zero marks that no native session exists yet; both open methods and registeredFinalize
        // test for it.
        iNativeHttpSessionHandle = 0;
        ObjectExtensions.registerForFinalization(this);
    }

 ///////////////////////////////////////////////
 ///////// Https Support Methods ///////////////

	public Connection openHttpsConnection( URI aUri, int aMode, boolean aTimeouts)
		throws IOException
	{
		if ( iNativeHttpSessionHandle  == 0)
		{
			// The native result passes through NativeError.check before being cached, so later
			// https or http opens reuse the same session handle.
			iNativeHttpSessionHandle = NativeError.check( _createHttpSession( iServerHandle ) );
		}

	    // Passes the full URI text, so an https connection is built on the same session as plain
	    // http connections.
	    return new HttpsConnectionNative( iNativeHttpSessionHandle, aUri.toString(), aMode, aTimeouts);
	}

	//////////////////////////////////////////////
	///////// Protocol Methods ///////////////////

	/**
	 * This method returns whether the connection is stream connection or not.
	 */
	public boolean isStreamConnection(URI aUri) 
	{
		// Every http URI is reported as a stream connection.
		return true;
	}
	public Connection openConnection( URI aUri, int aMode, boolean aTimeouts ) 
		throws IOException
	{
		if ( iNativeHttpSessionHandle  == 0)
		{
			iNativeHttpSessionHandle = NativeError.check( _createHttpSession( iServerHandle ) );
		}

		
	    return new HttpConnectionNative( iNativeHttpSessionHandle, aUri.toString(), aMode, aTimeouts);
	}
	
 
	
	//////////////////////////////////////////////
	///////// Native Methods /////////////////////
	
	public void registeredFinalize()
	{
	    // A handle of zero means no connection was ever opened, so there is no native session to
	    // dispose.
	    if ( iNativeHttpSessionHandle != 0 )
		    _dispose( iNativeHttpSessionHandle );		
	}

	private native int _createHttpSession( int aServerHandle );
	private native void _dispose( int aSessionHandle );

}
