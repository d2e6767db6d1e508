package com.galrara.midp.io.protocol.cbs;

import com.galrara.gcf.ConnectionEndPoint;
import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.ProtocolBase;
import com.galrara.gcf.URI;
import com.galrara.javax.wireless.messaging.CBSConnectionSession;

import java.io.IOException;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;

/**
 * The cbs protocol implementation. This class implements the open connection 
 * method from the ProtocolBase class for the Cell Broadcast Service.
 *
 */
public final class Protocol extends ProtocolBase
{
    /**
     * Sole constructor
     */
    public Protocol() 
    { 
      	super("cbs", "cbs");
    }

    /**
     * Open a connection to a cbs server
     * 
     * @param  aUri        URI for the connection
     * @param  aMode       mode of access required
     * @param  aTimeouts   true if timeout exceptions are required
     * @return             A Connection object for this URI
     * @throws IOException
     */
    public Connection openConnection(URI aUri, int aMode, boolean aTimeouts)
	throws IOException
    { 
        // cbs client implementation: can't be writable
        if(aMode == Connector.WRITE)
        {
            // Only pure WRITE is refused, and it is refused with an unchecked exception, not
            // IOException. READ and READ_WRITE both pass.
            throw new IllegalArgumentException("CBS Connection can't be created in write mode");
        }
      	ConnectionSession session = CBSConnectionSession.getSession ();
      	ConnectionEndPoint conn = new CBSConnectionImpl (session, aUri, aMode);

	// The end point is opened before it is returned, so the caller gets an open connection or the
	// exception from open(); one that fails to open is closed.
	boolean opened = false;
	try
	{
	    conn.open();
	    opened = true;
	}
	finally
	{
	    if (!opened)
	    {
	        conn.close();
	    }
	}
    	return conn;
    }

}
