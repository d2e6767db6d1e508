package com.galrara.midp.io.protocol.cbs;

import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.URI;
import com.galrara.javax.wireless.messaging.MessageServerConnectionImpl;
import com.galrara.javax.wireless.messaging.PermissionRecord;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;

/**
 * Receive-only message server connection for the Cell Broadcast Service.
 */
final class CBSConnectionImpl extends MessageServerConnectionImpl
{
    // Exception message
    private static final String CBS_IS_RECEIVE_ONLY = "CBS is receive only!";
    
    /**
     * The permission regarding this cbs service
     */
    private static final PermissionRecord PERMISSION_RECORD = new PermissionRecord(null, 0, 0, 0, "javax.wireless.messaging.cbs.receive");

    /**
     * Constructs a connection to a cbs server
     * 
     * @param  aSession    The ConnectionSession
     * @param  aUri        URI for the connection
     * @param  aMode       mode of access required
     * @throws IOException
     */
    CBSConnectionImpl (ConnectionSession aSession, URI aUri, int aMode) throws IOException
    {
        super(aSession, aUri, aMode);
    }

    /**
     * Get the permission class
     * @return PermissionRecord
     */
    protected PermissionRecord getPermissionRecord()
    {
        // Every connection returns this one shared record, which names only the CBS receive
        // permission.
        return PERMISSION_RECORD;
    }
    
    /**
     * Sending is not allowed
     * @throws IOException always
     */
    public void send(Message aMsg) throws IOException, InterruptedIOException
    {
        // Protocol rejects only WRITE mode, so a READ_WRITE connection also reaches here. Sending
        // always fails, whatever the message.
        throw new IOException(CBS_IS_RECEIVE_ONLY);
    }
    
}
