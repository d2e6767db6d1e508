/*
 * Stream endpoint for IrTinyTP that adds a query for the peer's maximum packet size. The irdaobex
 * Protocol creates one for client connections, and IrTinyTpServerConnectionImpl.acceptAndOpen
 * creates one for each accepted peer.
 */
package com.galrara.midp.io.protocol.irdaobex;

import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.StreamConnectionEndPoint;
import com.galrara.gcf.URI;

import java.io.IOException;

/**
 * This class implements the StreamConnection.
 */
public final class IrTinyTpConnectionImpl 
  extends StreamConnectionEndPoint
{
     IrTinyTpConnectionImpl( URI aUri, ConnectionSession aSession, int aMode )
        throws IOException
    {
        super( aSession, aUri, aMode );
    }

 ///////////////////////////////////////////////
 //////// ConnectionEndPoint Methods //////////

	public int checkError( int aError ) 
	  throws IOException
	{
		// Only negative codes go to the base check; zero or positive values, such as a byte count
		// of 5, come back unchanged.
		if ( aError < 0 )
			super.checkError( aError );
		return aError;
	}

 ///////////////////////////////////////////////
 //////// IrTinyTpConnection Methods //////////

	public int getMaxPacketSize()
	{
		// The irdaobex Protocol caps this value at 512 before it uses it as the OBEX packet
		// length.
		return _getMaxPacketSize( iNativePeerHandle );
	}

 ////////////////////////////////////////
 /////// Native Methods /////////////////
 
 	private native int _getMaxPacketSize(int aPeerHandle);
 
}
