package com.galrara.javax.wireless.messaging;

import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.DatagramConnectionEndPoint;
import com.galrara.gcf.URI;
import com.galrara.midp.runtime.Security;
import com.galrara.util.NativeError;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.wireless.messaging.Message;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.MessageListener;

/**
 * SMS endpoint for message client mode (i.e. can only send).
 */
public abstract class MessageClientConnectionImpl extends DatagramConnectionEndPoint
                                                  implements MessageConnection
{

    /**
     * Must be server text.
     */
    private static final String MUST_BE_SERVER_MSG = "Must be Server";


    /**
     * Empty byte array.  This never contains any information, but is required
     * to call DatagramConnectionEndPoint._send().
     */
    private static final byte[] EMPTY_BYTE_ARRAY = new byte[0];


    /**
     * Port numbers that applications cannot send to, in ascending order.
     */
    private static final int RESTRICTED_PORTS[] =
    {
        2805,
        2923,
        2948,
        2949,
        5502,
        5503,
        5508,
        5511,
        5512,
        9200,
        9201,
        9202,
        9203,
        9207,
        49996,
        49999
    };


    /**
     * Type of message, applies to all messages sent using this connection.
     */
    protected static final int MESSAGE_TYPE = MessageImpl.MESSAGE_TYPE_TEXT;


    /**
     * URI associated with this connection.
     */
    private URI iUri; // set at construction


    /**
     * Permission record to use as appropriate for this connection.
     */
    private PermissionRecord iPermissionRecord; // set at construction


    /**
     * Args to use when making a security check.
     */
    public String iSendPermissionArgs[] = null;


    /**
     * Constructor.
     *
     * @param aSession  Session which this category of endpoint belongs to.
     * @param aUri  URI representing the endpoint.
     * @param aMode  READ/WRITE which is allowed by this endpoint.
     * @exception  IOException  If there is a problem creating/opening connection.
     */
    public MessageClientConnectionImpl(ConnectionSession aSession, URI aUri, int aMode) throws IOException
    {
        super(aSession, aUri, aMode);

        iUri = aUri;

        // This calls the abstract getPermissionRecord from the constructor, so a subclass version
        // runs before the subclass's own fields are initialised.
        iPermissionRecord = getPermissionRecord();

        // send() writes the address and segment count at indices taken from the record, so both
        // indices must be below this total.
        iSendPermissionArgs = new String[iPermissionRecord.getSendArgsTotal()];
    }

    /**
     * Factory method for creating new Message objects.
     *
     * @param aType  Type of message object to create.  Only type  "text" and
     * "binary" are currently supported.
     */
    public Message newMessage(String aType)
    {
        String address = null;

        // An empty host leaves the address null, and send() then rejects the message unless
        // setAddress is called first.
        if (iUri.getHost().length() > 0)
        {
            // only use the connection's address if there is one
            address = iUri.toString();
        }

        return newMessage(aType, address);
    }


    /**
     * Factory method for creating new Message objects.
     *
     * @param aType  Type of message object to create.  Only type  "text" and
     * "binary" are currently supported.
     * @param aAddress  Address that message will be sent to.
     */
    public Message newMessage(String aType, String aAddress)
    {
        Message msg;

        // The type match is case-sensitive, and a null type throws NullPointerException here.
        if (aType.equals(BINARY_MESSAGE))
        {
            // A timestamp of 0 makes getTimestamp() return null for messages created for sending.
            msg = new BinaryMessageImpl(aAddress, 0);
        }
        else if (aType.equals(TEXT_MESSAGE))
        {
            msg = new TextMessageImpl(aAddress, 0);
        }
        else
        {
            throw new IllegalArgumentException("No valid message type");
        }

        return msg;
    }


    /**
     * Get the number of segments a message will be broken into when
     * <code>send(Message)</code> is called.
     *
     * @param aMsg  Message to check.
     */
    public final int numberOfSegments(Message aMsg)
    {
        MessageImpl messageImpl = getMessageImpl(aMsg);

        int retval = 0;

        // The close lock keeps the native handle from being released during the query; a closed
        // connection (CLOSED) leaves the result at 0.
        synchronized (iCloseOperation.getLock())
        {
            if (iState != CLOSED) // not closed
            {
                retval = messageImpl.populateSmsData(iNativePeerHandle, MessageImpl.DATA_POPULATION_SEGMENTS_QUERY);
            }
        }

        // Native error codes are negative and are reported as 0 segments instead of being thrown.
        if (retval < 0)
        {
            retval = 0;
        }

        return retval;
    }


    /**
     * Send message.
     *
     * @param aMsg  Message to send.
     * @exception  InterruptedIOException  If the send operation is interrupted.
     * @exception  IOException  If there is a problem sending the message.
     */
    public void send(Message aMsg) throws IOException, InterruptedIOException
    {
        String address = aMsg.getAddress();

        if (null == address)
        {
            throw new IllegalArgumentException("No address");
        }

        URI uri = new URI(address);
        String port = uri.getPort();

        if (port.length() > 0)
        {
            // A port that is not numeric makes parseInt throw NumberFormatException.
            int portNo = Integer.parseInt(port);

            // For example, port 80 is below 2805, so the scan is skipped entirely.
            if (portNo >= RESTRICTED_PORTS[0])
            {
                // ports below the lowest restricted port need no further check

                int length = RESTRICTED_PORTS.length;
                // The early break depends on the table being ascending; for example, port 5000
                // checks 2805 through 2949 and stops at 5502.
                for (int i = 0; i < length; i++)
                {
                    int restrictedPort = RESTRICTED_PORTS[i];
                    if (portNo < restrictedPort)
                    {
                        // the ports are stored in ascending order, so there
                        // is no point carrying on

                        break;
                    }
                    else if (portNo == restrictedPort)
                    {
                        throw new SecurityException("Restricted port");
                    }
                }
            }
        }

        MessageImpl messageImpl = getMessageImpl(aMsg);

        // The wait for completion happens after the close lock is released, so that lock is not
        // held while the send is pending.
        synchronized (iWriteOperation.getLock())
        {
            synchronized (iWriteOperation)
            {
                synchronized (iCloseOperation.getLock())
                {
                    ensureOpen();

                    int dataSize;

                    // The argument array is a shared field, and the write locks around this update
                    // keep concurrent sends on one connection from mixing their arguments.
                    iSendPermissionArgs[iPermissionRecord.getSendArgsUriIndex()] = address;

                    dataSize = messageImpl.populateSmsData(iNativePeerHandle, MessageImpl.DATA_POPULATION_SENDING);

                    // API specified contract, need to return appropriate
                    // exception if message too big

                    if (dataSize < 0)
                    {
                        if (dataSize == -40)
                        {
                            // native error code for an oversized message
                            throw new IllegalArgumentException("Message too big");
                        }
                        else
                        {
                            // unexpected error
                            NativeError.check(dataSize);
                        }
                    }

                    // set permission arg which depends on result
                    // of populateSmsData()

                    iSendPermissionArgs[iPermissionRecord.getSendArgsSegmentsIndex()] = Integer.toString(dataSize);

                    // check permission after populating message because
                    // checkSecurity needs to know message details
                    // (e.g. number of segments)

                    checkSecurity(iPermissionRecord.getSendPerm(), iSendPermissionArgs);

                    // the message data has already been handed to the
                    // native peer, so the byte array is only a placeholder

                    int retval = _send(iNativePeerHandle, EMPTY_BYTE_ARRAY, 0, 0, address);
                    // This only covers the immediate return of the request; the delivery outcome
                    // is checked after the wait.
                    checkError(retval);
                }

                iWriteOperation.waitForCompletion();
            }

            checkError(iWriteOperation.getResult());
        }
    }


    /**
     * From MessageConnection.  Not supported in client mode.
     */
    public void setMessageListener(MessageListener aListener) throws IOException
    {
        throw new IOException(MUST_BE_SERVER_MSG);
    }


    /**
     * From MessageConnection.  Not supported in client mode.
     */
    public Message receive() throws IOException, InterruptedIOException
    {
        throw new IOException(MUST_BE_SERVER_MSG);
    }


    /**
     * Test if given message is of the correct type.
     *
     * @param aMessage Message to test.
     * @return Message implementation object.
     */
    public static MessageImpl getMessageImpl(Message aMessage)
    {
        // we have to check that the message was created by the implementation
        // ClassCastException will be thrown if not

        MessageImpl messageImpl = null;

        try
        {
            // A null message passes the cast and is returned as null.
            messageImpl = (MessageImpl)aMessage;
        }
        catch (ClassCastException ex)
        {
            throw new IllegalArgumentException("Not from newMessage()");
        }

        return messageImpl;
    }


    /**
     * Check java security.
     *
     * @param aPermission  Permission to search for.
     * @param aPermissionArgs  Permission arguments.
     */
    protected static void checkSecurity(String aPermission, String[] aPermissionArgs)
    {
        Security.ensurePermission(aPermission, aPermission, aPermissionArgs);
    }


    /**
     * Retrieve the permission to check for the subclass.
     *
     * @return Permission specific to the subtype.
     */
    protected abstract PermissionRecord getPermissionRecord();
}
