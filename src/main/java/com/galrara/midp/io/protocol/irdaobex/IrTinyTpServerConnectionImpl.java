/*
 * Server-side IrTinyTP notifier that the irdaobex Protocol wraps in an Acceptor. Each
 * acceptAndOpen call resets the endpoint to INITIAL and opens it again under the close-operation
 * lock. It then returns a new stream connection built with the saved URI and mode, with this
 * notifier passed in as its session.
 */
package com.galrara.midp.io.protocol.irdaobex;

import com.galrara.gcf.ServerConnectionEndPoint;
import com.galrara.gcf.URI;
import com.galrara.javax.obex.DEBUG;

import java.io.IOException;

import javax.microedition.io.StreamConnection;
import javax.microedition.io.StreamConnectionNotifier;

/**
 * This class implements the server side IrTTP Connection
 */
final class IrTinyTpServerConnectionImpl extends ServerConnectionEndPoint
	implements StreamConnectionNotifier
{
	private final URI iUri;
	
	IrTinyTpServerConnectionImpl( URI aUri, int aMode )
 		throws IOException
	{
		// Every server endpoint uses the one shared IrTinyTP session singleton.
		super(IrTinyTpConnectionSession.getSession(), aUri, aMode);
		iUri = aUri;
	}

	public StreamConnection	acceptAndOpen() 
	   throws IOException
	{
		DEBUG.println("IrTinyTpServerConnectionImpl.acceptAndOpen +");
	  	synchronized ( iCloseOperation.getLock() )
	  	{
    	    // The state reset and open() run inside one lock, so each accept starts from INITIAL
    	    // as one step for any other holder of the close lock.
    	    iState = INITIAL;
    	    DEBUG.println("open()+");
    	    open();
    	    DEBUG.println("open()-");
        }
        DEBUG.println("new IrTinyTpConnectionImpl ++++++++++++++++");
        // This notifier is passed where a ConnectionSession is expected, so the new endpoint uses
        // it as its session.
        IrTinyTpConnectionImpl connection = new IrTinyTpConnectionImpl(iUri, this, iMode);
      	DEBUG.println("new IrTinyTpConnectionImpl ----------------");
      	DEBUG.println("IrTinyTpServerConnectionImpl.acceptAndOpen -");
        return connection;
	}
	
}
