package com.galrara.midp.io.protocol.irdaobex;

import com.galrara.gcf.ConnectionSessionBase;

import java.io.IOException;

/**
 * Implements the singleton IrTinyTP protocol specific session object of GCF.
 */
public class IrTinyTpConnectionSession extends ConnectionSessionBase {

	/**
	 * Instance of the class.
	 */
	private static IrTinyTpConnectionSession iIrTTPSession;

	// ---------------------------- Protected interface -----------------------

	/**
	 * Only constructor; the class is implemented as a singleton, created
	 * through the 'getSession' method.
	 */
	private IrTinyTpConnectionSession() {

	}

	
	/**
	 * Retrieves the session instance for the private side, allows the creation
	 * of connection end points of 'IrTinyTP'.
	 * 
	 *@return session in which it is possible to create connection end points
	 */
	public static synchronized IrTinyTpConnectionSession getSession() {
		// The method is synchronized, so concurrent callers still get a single lazily created
		// instance.
		if (iIrTTPSession == null) {
			iIrTTPSession = new IrTinyTpConnectionSession();
		}

		return iIrTTPSession;
	}
	
	
	/**
	 *  
	 *@param aError
	 *            the error code of the ConnectionErrors
	 *@return the error code unchanged
	 */
	public static int checkError(int aError) throws IOException {
        // Every code, including a negative one, is returned unchanged; this method never throws
        // despite its signature.
        return aError;
	}
	
	/**
	 * Called to create a connection communication between low level native and
	 * java layer. It is used to register the server's handle with and retrive
	 * the client's/connecter's handle.
	 */
	protected native int 	_createPeer( int aServerHandle, int aSessionHandle, int aMode);
}
