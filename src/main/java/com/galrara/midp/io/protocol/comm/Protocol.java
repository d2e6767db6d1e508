package com.galrara.midp.io.protocol.comm;

import com.galrara.gcf.ConnectionEndPoint;
import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.ProtocolBase;
import com.galrara.gcf.URI;
import com.galrara.javax.comm.CommConnectionSession;

import java.io.IOException;

import javax.microedition.io.Connection;

public final class Protocol extends ProtocolBase
{
    /**
      * Sole constructor
      */
    public Protocol() 
    { 
        // Unlike cbs and datagram, no second name string is given here.
        super("comm", null);
    }

    /**
     * Opens a serial port connection
     * 
     * @param aUri URI of the protocol
     * @param aMode access mode
     * @param aTimeouts timeouts
     * @return the opened serial port connection
     * @throws IOException
     */
    public Connection openConnection(URI aUri, int aMode, boolean aTimeouts)
            throws IOException
    { 
        ConnectionSession session = CommConnectionSession.getSession ();
        ConnectionEndPoint conn = new CommConnectionImpl (aUri, session, aMode);

        // As with cbs, the end point is opened before it is handed back.
        conn.open();
        return conn;
    }
    
    /**
     * Reply true to indicate that this is a stream connection
     * @param aUri uri of the connection that was passed to openConnection()
     * @return true
     */
    public boolean isStreamConnection(URI aUri)
    {
        // True for every URI, so any comm connection counts as a stream connection.
        return true;
    }
}
