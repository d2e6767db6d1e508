package com.galrara.javax.wireless.messaging;

import javax.wireless.messaging.BinaryMessage;

/**
 * This class queries and populates the data of a binary message.
 */
public final class BinaryMessageImpl extends MessageImpl implements BinaryMessage
{

    /**
     * Payload data.
     */
    private byte[] iPayload;


    /**
     * Constructor.
     *
     * @param aAddress Address that message will be sent to.
     * @param aTimestamp Time since message was either sent or received.
     */
    public BinaryMessageImpl(String aAddress, long aTimestamp)
    {
        // A timestamp of 0 is stored as given, and getTimestamp() then returns null.
        super(aAddress, aTimestamp);
    }


    /**
     * From BinaryMessage.
     */
    public byte[] getPayloadData()
    {
        // Returns the stored array itself, so changes the caller makes to it are seen by the next
        // populateSmsData call.
        return iPayload;
    }


    /**
     * From BinaryMessage.
     */
    public void setPayloadData(byte[] aData)
    {
        // The reference is kept as given, with no copy or check; null is stored and handed to the
        // native peer unchanged.
        iPayload = aData;
    }


    /**
     * From MessageImpl.
     */
    public int getType()
    {
        return MESSAGE_TYPE_BINARY;
    }


    /**
     * From MessageImpl.
     */
    public int populateSmsData(int aNativePeerHandle, int aUsage)
    {
        String address = getAddress();

        // The result is a segment count, or a negative native error code.
        return _populateBinarySmsData(aNativePeerHandle, aUsage, address, iPayload);
    }


    /**
     * Native method.  Hands the address and payload to the native peer.
     */
    private native int _populateBinarySmsData(int aNativePeerHandle, int aUsage, String aAddress, byte[] aPayload);
}
