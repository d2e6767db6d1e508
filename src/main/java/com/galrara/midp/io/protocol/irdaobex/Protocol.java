package com.galrara.midp.io.protocol.irdaobex;

import com.galrara.gcf.GCFConnector;
import com.galrara.gcf.ProtocolBase;
import com.galrara.gcf.URI;
import com.galrara.javax.obex.Acceptor;
import com.galrara.javax.obex.ClientConnection;
import com.galrara.javax.obex.DEBUG;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * Protocol factory for OBEX over IrDA ("irdaobex.client" / "irdaobex.server").
 */
public final class Protocol extends ProtocolBase {
    int iServerHandle;
    int iSessionHandle;
    
    static final String OBEXLOCALHOST = "localhost";
    
    /*
     * The Obex packet size have to be below the IR packet size 512
     * while sending the obex packet length is check in the Acceptor,Client
     * and the Driver. The length received from GCF can be bigger than
     * 512 bytes because this piece of code lie on the top of GCF Stack.
     * That may introduce one problem: the client might just use 512 bytes
     * packetlength while GCF is passing more bytes to the Acceptor, the
     * other hand the client or server after receive the obex packet they
     * are using the packet length stated in the obex header.
     * 
     * To avoid the problems above the packet size is limited by
     * MAXGCFSTREAMPACKETSIZE, which should never be bigger than 512.
     */
    static final int MAXGCFSTREAMPACKETSIZE = 512;
    
    /**
     * Constructs the protocol factory for "irdaobex.client" and
     * "irdaobex.server".
     */
    public Protocol() {
        // These names are the client and server schemes. Which path openConnection takes, though,
        // depends only on the host, not on the scheme.
        super("irdaobex.client", "irdaobex.server");
        iServerHandle = GCFConnector.getServerHandle();
        iSessionHandle = 0;
    }

	public Connection openConnection (URI aUri, int aMode,
					  boolean aTimeouts)
		throws IOException 
	{
	    DEBUG.println("com.galrara.midp.io.protocol.irdaobex openConnection irdaobex, aURI: " + aUri);
        Connection irTTPConn = null;
        // Server connections always use this 512-byte limit; the client path replaces it with the
        // peer's reported size.
        int maxPacketLength = MAXGCFSTREAMPACKETSIZE;

        // An empty host or "localhost" selects the server path, even under the "irdaobex.client"
        // scheme.
        if (isServerConnection(aUri) ) 
        {
            DEBUG.println("com.galrara.midp.io.protocol.irdaobex openConnection irdaobex is a Server Connection");
            
            DEBUG.println("streamConnNotifier = new IrTinyTpServerConnectionImp +");
        	IrTinyTpServerConnectionImpl streamConnNotifier = 
        		new IrTinyTpServerConnectionImpl( aUri, aMode );
            DEBUG.println("streamConnNotifier = new IrTinyTpServerConnectionImp -");
        		
            DEBUG.println( 
                "ConnectionFactory.openServerConnection(streamConnNotifier... +" );
            // No peer is known before accept, so the acceptor is given the fixed 512-byte limit.
            irTTPConn = new Acceptor(streamConnNotifier, maxPacketLength);
            DEBUG.println( 
                "ConnectionFactory.openServerConnection(streamConnNotifier... +" );
        } else 
        {
            DEBUG.println("com.galrara.midp.io.protocol.irdaobex openConnection irdaobex is a Client Connection");
            IrTinyTpConnectionSession session = IrTinyTpConnectionSession.getSession();

            IrTinyTpConnectionImpl imp = new IrTinyTpConnectionImpl(aUri, session, aMode );
            
            DEBUG.println("com.galrara.midp.io.protocol.irdaobex \timp.open()+");
            // The native peer must be open before its maximum packet size can be queried.
            imp.open();
            DEBUG.println("com.galrara.midp.io.protocol.irdaobex \tiimp.getMaxPacketSize(+");
            
            maxPacketLength = imp.getMaxPacketSize();
            
            // This takes the smaller of the two sizes: a peer reporting 2048 gives 512, and one
            // reporting 256 gives 256. A zero or negative report passes through unchanged.
            int packetLength = maxPacketLength < MAXGCFSTREAMPACKETSIZE ? maxPacketLength : MAXGCFSTREAMPACKETSIZE;
            
            DEBUG.println("com.galrara.midp.io.protocol.irdaobex \timp.getMaxPacketSize-: " + maxPacketLength + "Size we use: " + packetLength);
            // The client gets the clamped length; the raw maxPacketLength is only logged.
            irTTPConn = new ClientConnection(imp, packetLength);
            
      }
      return irTTPConn;
    }

	/**
	 * This method returns whether the connection is stream connection or not.
	 */
	public boolean isStreamConnection(URI aUri) {
		return true;
	}
    
	/**
	 * This method returns whether the connection is a server connection or not.
	 */
	public boolean isServerConnection(URI aUri) {
		DEBUG.println("isServerConnection + ");
		String host = aUri.getHost();
		if(     
		    host.length()!= 0 &&
		    !host.equals(OBEXLOCALHOST)                
		    ){
			DEBUG.println("isServerConnection - false ");
			return false;
		}
		DEBUG.println("isServerConnection - true ");
		return true;
	}
}
