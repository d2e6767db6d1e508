package com.galrara.javax.wireless.messaging;

import javax.wireless.messaging.TextMessage;

/**
 * This class queries and populates the data of a text message.
 */
public final class TextMessageImpl extends MessageImpl implements TextMessage
{

    /**
     * Payload data.
     */
    private String iPayload;


    /**
     * Constructor.
     *
     * @param aAddress  Address that message will be sent to.
     * @param aTimestamp  Time since message was either sent or received.
     */
    public TextMessageImpl(String aAddress, long aTimestamp)
    {
        super(aAddress, aTimestamp);
    }


    /**
     * From TextMessage.
     */
    public String getPayloadText()
    {
        // This may return null if no text was ever set.
        return iPayload;
    }


    /**
     * From TextMessage.
     */
    public void setPayloadText(String aData)
    {
        // The string is stored as given; null is accepted and passed to the native peer unchanged.
        iPayload = aData;
    }


    /**
     * From MessageImpl.
     */
    public int getType()
    {
        return MESSAGE_TYPE_TEXT;
    }


    /**
     * From MessageImpl.
     */
    public int populateSmsData(int aNativePeerHandle, int aUsage)
    {
        String address = getAddress();

        // The result is a segment count, or a negative native error code.
        return _populateTextSmsData(aNativePeerHandle, aUsage, address, iPayload);
    }


    /**
     * Native method.  Hands the address and payload to the native peer.
     */
    private native int _populateTextSmsData(int aNativePeerHandle, int aUsage, String aAddress, String aPayload);
}
