package com.galrara.javax.wireless.messaging;

import java.util.Date;

import javax.wireless.messaging.Message;

/**
 * This abstract class queries and populates the data of the
 * different types of SMS message.  At the moment only Binary and
 * Text message types are implemented.
 */
public abstract class MessageImpl implements Message
{

    /**
     * createReceivedMessage treats any type other than TEXT as binary.
     */
    public static final int MESSAGE_TYPE_TEXT = 0;


    public static final int MESSAGE_TYPE_BINARY = 1;


    /**
     * These are the aUsage values passed to populateSmsData: numberOfSegments uses the query, and
     * send() uses SENDING before its security check.
     */
    public static final int DATA_POPULATION_SEGMENTS_QUERY = 0;


    public static final int DATA_POPULATION_SENDING = 1;


    /**
     * Address.  Optional for received messages, and mandatory for send messages.
     */
    private String iAddress;


    /**
     * Timestamp.  Optional for sent messages, and mandatory for received messages.
     */
    private final long iTimestamp;


    /**
     * Constructor.
     *
     * @param aAddress  Address that message will be sent to.
     * @param aTimestamp  Time since message was either sent or received.
     */
    MessageImpl(String aAddress, long aTimestamp)
    {
        // There is no validation here, so the address may be null until send() checks it.
        iAddress = aAddress;
        iTimestamp = aTimestamp;
    }


    /**
     * From Message.
     */
    public final String getAddress()
    {
        return iAddress;
    }


    /**
     * From Message.
     */
    public final void setAddress(String aAddress)
    {
        iAddress = aAddress;
    }


    /**
     * From Message.
     */
    public final Date getTimestamp()
    {
        Date retval = null;

        // A value of 0 means "no timestamp", so a time of exactly 0 ms cannot be returned as a
        // Date.
        if (iTimestamp != 0)
        {
            retval = new Date(iTimestamp);
        }

        return retval;
    }


    /**
     * Query message type.
     *
     * @return MESSAGE_TYPE_BINARY if binary, or MESSAGE_TYPE_TEXT if text.
     */
    public abstract int getType();


    /**
     * Query and populate message data.  This is for use by native
     * SMS messaging entry points, NOT to be exposed directly
     * because it doesn't check for object type.
     *
     * @param aNativePeerHandle  Handle to native messaging peer.
     * @param aUsage  For what the message data is required
     * (DATA_POPULATION_SEGMENTS_QUERY or DATA_POPULATION_SENDING).
     * @return Number of segments, or error code (<0).
     */
    public abstract int populateSmsData(int aNativePeerHandle, int aUsage);
}
