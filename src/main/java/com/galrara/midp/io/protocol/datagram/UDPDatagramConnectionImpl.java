package com.galrara.midp.io.protocol.datagram;

import com.galrara.gcf.ConnectionSession;
import com.galrara.gcf.DatagramConnectionEndPoint;
import com.galrara.gcf.URI;
import com.galrara.midp.runtime.Security;

import java.io.IOException;

import javax.microedition.io.Datagram;
import javax.microedition.io.UDPDatagramConnection;

final class UDPDatagramConnectionImpl extends DatagramConnectionEndPoint implements UDPDatagramConnection
{
    // option ids passed to getIntValue
    private static final int GET_MAX_LENGTH = 200;
    private static final int GET_DEFAULT_LENGTH  = 201;
    static final String DATAGRAM_PROTOCOL = "datagram:";


    /**
     * The URI for this connection, used as the address when a datagram has none
     */
    private String iConnectionURI;

    /**
     * Constructor, this is called when someone calls the open method of Connector from
     * the client side
     * @param aSession session
     * @param aUri destination for this connection
     * @param aMode access mode 
     * @param aTimeouts timeouts
     * @throws IOException
     */
    UDPDatagramConnectionImpl(ConnectionSession aSession, URI aUri, int aMode, boolean aTimeouts) throws IOException
    {
        super(aSession, aUri, aMode);

        iState = OPEN;
        // The URI is kept as a string so send() can use it for datagrams that carry no address.
        iConnectionURI = aUri.toString();
    }
    
    /**
     * Gets the maximum length of a datagram
     */
    public int getMaximumLength() throws IOException
    {
        ensureOpen();
        return getIntValue(GET_MAX_LENGTH);
    }

    /**
     * Gets the nominal length of a datagram
     */
    public int getNominalLength() throws IOException
    {
        ensureOpen();
        return getIntValue(GET_DEFAULT_LENGTH);
    }

    /**
     * Send the datagram
     */
    public void send(Datagram aDatagram) throws IOException
    {
        String address = aDatagram.getAddress();
        if (address == null) 
        {     // fall back to the connection's address
            address = iConnectionURI;
        }

        // The access check runs on the final address, so a datagram without an address is checked
        // against the connection URI.
        Security.ensureConnectionAccess(address);

        // Only the region from offset to offset + length of the datagram's buffer is sent.
        byte[] data = aDatagram.getData();
        int offset = aDatagram.getOffset();
        int length = aDatagram.getLength();

        // send the datagram
        sendDatagram(data, offset, length, address);
    }
    
    /**
     * Receive the datagram
     */
    public void receive(Datagram aDatagram) throws IOException
    {
        byte[] data = aDatagram.getData();
        int offset = aDatagram.getOffset();
        int length = aDatagram.getLength();

        // receive the datagram
        length = receiveDatagram(data, offset, length);

        // set the sender address and the received length
        aDatagram.setAddress(iRemoteAddressReceived);
        // setLength rebuilds the read stream from the datagram's offset, so the received bytes can
        // be read at once. It throws if the received length does not fit after that offset.
        aDatagram.setLength(length);
    }

    /**
     * Create a new datagram
     */
    public Datagram newDatagram(int size) throws IOException
    {
        return newDatagram(size, null);
    }
    
    /**
     * Create a new datagram
     */
    public Datagram newDatagram(int size, String addr) throws IOException
    {
        // Negative sizes are rejected here. A size of zero gives an empty buffer.
        if (size < 0) 
        {
            throw new IllegalArgumentException();
        }

        byte[] buf = new byte[size]; // always has a buffer
        return newDatagram(buf, size, addr);
    }
    
    /**
     * Create a new datagram
     */
    public Datagram newDatagram(byte[] buf, int size) throws IOException
    {
        return newDatagram(buf, size, null);
    }
    
    /**
     * Create a new datagram
     */
    public Datagram newDatagram(byte[] buf, int size, String addr) throws IOException
    {
        // A closed connection fails before the buffer is checked. A null buffer then gives
        // IllegalArgumentException rather than a later NullPointerException.
        ensureOpen();

        if (buf == null) 
        {
            throw new IllegalArgumentException();
        }

        // DatagramImpl checks size against buf, so a negative size or one larger than buf.length
        // throws IllegalArgumentException. A null addr leaves the datagram without an address.
        return new DatagramImpl(buf, size, addr);
    }

}
