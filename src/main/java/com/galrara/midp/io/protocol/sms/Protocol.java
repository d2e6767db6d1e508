package com.galrara.midp.io.protocol.sms;

import com.galrara.gcf.ConnectionEndPoint;
import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.ProtocolBase;
import com.galrara.gcf.URI;
import com.galrara.javax.wireless.messaging.PermissionRecord;
import com.galrara.javax.wireless.messaging.SMSConnectionSession;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
 * The sms protocol: "sms://+358401234567[:port]" opens a client connection that sends, and
 * "sms://:port" a server connection that also receives the messages sent to that port.
 */
public final class Protocol extends ProtocolBase
{
    /**
     * The permissions of both kinds of connection: send (address, segments) and receive.
     */
    static final PermissionRecord PERMISSION_RECORD = new PermissionRecord("javax.wireless.messaging.sms.send", 2, 0, 1, "javax.wireless.messaging.sms.receive");

    public Protocol()
    {
        super("sms", "sms");
    }

    /**
     * Opens the connection before it is returned; a connection that fails to open is closed.
     */
    public Connection openConnection(URI aUri, int aMode, boolean aTimeouts)
        throws IOException
    {
        ConnectionSession session = SMSConnectionSession.getSession();
        ConnectionEndPoint conn;
        if (isServerConnection(aUri))
        {
            conn = new SMSServerConnectionImpl(session, aUri, aMode);
        }
        else
        {
            conn = new SMSClientConnectionImpl(session, aUri, aMode);
        }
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

    /**
     * An empty host means a server connection.
     */
    protected boolean isServerConnection(URI aUri)
    {
        return (aUri.getHost().length() == 0);
    }
}
