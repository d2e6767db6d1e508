package com.galrara.midp.io.protocol.comm;

import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.StreamConnectionEndPoint;
import com.galrara.gcf.URI;
import com.galrara.javax.comm.CommConnectionSession;

import java.io.IOException;

import javax.microedition.io.CommConnection;

/**
 * Serial port connection implementation
 * 
 *
 */
public final class CommConnectionImpl extends StreamConnectionEndPoint implements CommConnection
{
    /**
     * Construct the comm connection
     * @param aUri
     * @param aSession
     * @param aMode
     * @throws IOException
     */
   CommConnectionImpl(URI aUri, ConnectionSession aSession, int aMode) throws IOException
    {
        super(aSession, aUri, aMode);
        
    }

    //
    // javax.microedition.io.CommConnection interface
    //
    
    /**
     * Get the baud rate
     */
    public int getBaudRate()
    {
        // The native result is returned as it is and does not go through checkError.
        return _getBaudRate(iNativePeerHandle);
    }

    /**
     * Set the baud rate
     */
    public int setBaudRate(int aRate)
    {
        // Whatever the native call reports is returned without checkError.
        return _setBaudRate(iNativePeerHandle, aRate);
    }

   /** 
     * Check the error code and convert it to IOException with proper message
     * 
     * @param aError the error code to check
     * @return aError if it is >= 0
     * 
     * @throws IOException if aError < 0
     */
    public int checkError(int aError) throws IOException
    {
        // comm specific errors first, then the generic ones
        if (aError < 0)
        {
            // Comm-specific codes are mapped first so they get their own message. The generic
            // superclass check sees only codes the comm check did not throw for.
            CommConnectionSession.checkError(aError);
            super.checkError(aError);
        }
        // Zero and positive values pass through unchanged as results.
        return aError;
    }
    
    /**
     * Set the baud rate
     * 
     * @param aPeerHandle the peer to set the baudrate
     * @param aRate the baudrate
     */
    private native int _setBaudRate(int aPeerHandle, int aRate);

    /**
     * Get the baud rate
     * 
     * @param aPeerHandle the peer to get the baudrate
     */
    private native int _getBaudRate(int aPeerHandle);
}
