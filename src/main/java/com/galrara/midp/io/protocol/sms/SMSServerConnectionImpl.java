package com.galrara.midp.io.protocol.sms;

import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.URI;
import com.galrara.javax.wireless.messaging.MessageServerConnectionImpl;
import com.galrara.javax.wireless.messaging.PermissionRecord;

import java.io.IOException;

/**
 * An SMS connection on a port of this phone: receives what is sent to the port, and sends.
 */
final class SMSServerConnectionImpl extends MessageServerConnectionImpl
{
    SMSServerConnectionImpl(ConnectionSession aSession, URI aUri, int aMode) throws IOException
    {
        super(aSession, aUri, aMode);
    }

    protected PermissionRecord getPermissionRecord()
    {
        return Protocol.PERMISSION_RECORD;
    }
}
