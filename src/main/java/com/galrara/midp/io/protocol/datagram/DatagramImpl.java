/*
 * Wraps a caller-supplied byte array as a datagram, with one DataInputStream and one
 * DataOutputStream kept over that array. setData is the single place that validates a window
 * (offset, length) and rebuilds both streams and the fields that describe them; the constructor,
 * setLength and receive go through it, while reset rewinds everything to offset and length zero.
 * The read methods consume from the input stream's window, and each write method stores the output
 * stream's reported size in iLength, so a later send uses the written count. A null address is
 * allowed and is left for the connection to replace with its own URI.
 */
package com.galrara.midp.io.protocol.datagram;

import com.galrara.util.NativeError;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Datagram;

public final class DatagramImpl implements Datagram
{
    private DatagramByteArrayOutputStream iByteArrayOut;
    private DataInputStream iDataIn;
    private DataOutputStream iDataOut;

    private int  iLength; 
    private int  iOffset;
    private byte[] iData;
    private String iAddress;

    private static void checkArguments(byte[] aData, int aOffset, int aLength)
    {
        // Negative offsets or lengths, a null array, or a window past the end are rejected. For a
        // 10-byte array, offset 4 with length 6 passes, but length 7 fails because 7 > 10 - 4.
        // Comparing against the subtraction instead of adding offset and length cannot overflow
        // int.
        if (aOffset >= 0 && aLength >=0 && aData != null && aLength <= aData.length - aOffset)
            ;
        else
            throw new IllegalArgumentException("data length = " + 
                                               (aData != null ? new Integer(aData.length).toString() : null) +
                                               " offset = " + aOffset +
                                               " length = " + aLength);
    }
    /**
     * Creates a datagram over the given buffer, with an optional address.
     */
    DatagramImpl(byte[] aData, int aSize, String aAddress)
    {
    	// With no address, iAddress stays null and UDPDatagramConnectionImpl.send uses the
    	// connection's own URI instead.
    	if (aAddress != null) {
        	setAddress(aAddress);
    	}
        // The window always starts at 0 here, so aSize larger than aData.length throws
        // IllegalArgumentException from checkArguments.
        setData(aData, 0, aSize);
    }

    public synchronized String getAddress()
    {
        return iAddress;
    }

    public synchronized void setAddress(String aAddress)
    {
        // The address must pass the native URI check and also begin with "datagram:", or
        // IllegalArgumentException is thrown and the previous address is kept.
        NativeError.check(_isValidURI(aAddress));
        if (!aAddress.startsWith(UDPDatagramConnectionImpl.DATAGRAM_PROTOCOL)) {
            throw new IllegalArgumentException();
        }
        iAddress = aAddress;
    }

    public synchronized void setAddress(Datagram aDatagram)
    {
        if (aDatagram == null) {
            throw new IllegalArgumentException();
        }
        setAddress(aDatagram.getAddress());
    }

    // returns the buffer of the datagram
    public synchronized byte[] getData()
    {
        return iData;
    }

    // aOffset determines the point where the data will be read/written.
    // length determines the number of bytes that can be read/written from the datagram
    // can't extend beyond the data array
    public synchronized void setData(byte[] aData, int aOffset, int aLength)
    {
        checkArguments(aData, aOffset, aLength);

        // Every stream is built before any field is assigned, so the fields are only replaced once
        // the whole new state exists.
        ByteArrayInputStream  byteArrayIn = new ByteArrayInputStream(aData, aOffset, aLength);
        // The read stream covers only aOffset to aOffset + aLength, while the write stream starts
        // at aOffset and may fill the array to its end.
        DatagramByteArrayOutputStream  byteArrayOut = new DatagramByteArrayOutputStream(aData, aOffset, aData.length);
        DataInputStream dataIn = new DataInputStream(byteArrayIn);
        DataOutputStream dataOut = new DataOutputStream(byteArrayOut);

        iData = aData;
        // Example: with a 10-byte array, setData(buf, 2, 5) lets reads return bytes 2 through 6,
        // and the window ends there.
        iLength = aLength;
        iOffset = aOffset;
        iByteArrayOut = byteArrayOut;
        iDataIn = dataIn;
        iDataOut = dataOut;
        
    }

    // returns the number of bytes in the datagram
    public synchronized int getLength()
    {
        return iLength;
    }

    // resets the data array length, which can't be bigger than the size of the array (returned by getData)
    public synchronized void setLength(int aLength)
    {
        // The offset is kept and both streams are rebuilt, so reading restarts at iOffset.
        // receive() relies on this: after a receive it calls setLength with the received count,
        // which limits reads to exactly the received bytes. A length larger than the array minus
        // the offset throws.
        setData(iData, iOffset, aLength);
    }

    // returns the point where the data will be read/written
    public synchronized int getOffset()
    {
        return iOffset;
    }

        // resets the reading/writing pointer
    public synchronized void reset()
    {
        // The buffer is kept, but the read window becomes empty and both offset and length drop to
        // zero, so reads fail until setData or setLength is called again.
        DataInputStream dataIn = new DataInputStream(new ByteArrayInputStream(iData, 0, 0));
        
        iByteArrayOut.reset();
        iDataOut = new DataOutputStream(iByteArrayOut);
        iOffset = 0;
        iLength = 0;
        iDataIn = dataIn;
    }

    private native int _isValidURI(String address);


    /** 
     * Delegated DataInputStream
     */
    public void readFully(byte[] b) throws IOException
    {
        // Reads never pass iOffset + iLength. readFully throws EOFException once the window is
        // used up.
        iDataIn.readFully(b);        
    }
    public void readFully(byte[] b, int off, int len) throws IOException
    {
        iDataIn.readFully(b,off,len);
    }
    
    public int skipBytes(int n) throws IOException
    {
        return iDataIn.skipBytes(n);
    }
    
    public boolean readBoolean() throws IOException
    {
        return iDataIn.readBoolean();
    }
    
    public byte readByte() throws IOException
    {
        return iDataIn.readByte();
    }
    
    public int readUnsignedByte() throws IOException
    {
        return iDataIn.readUnsignedByte();
    }
    
    public short readShort() throws IOException
    {
        return iDataIn.readShort();
    }
    
    public int readUnsignedShort() throws IOException
    {
        return iDataIn.readUnsignedShort();
    }
    
    public char readChar() throws IOException
    {
        return iDataIn.readChar();
    }
    
    public int readInt() throws IOException
    {
        return iDataIn.readInt();
    }
    
    public long readLong() throws IOException
    {
        return iDataIn.readLong();
    }
    
    public String readUTF() throws IOException
    {
        return iDataIn.readUTF();
    }
    
    public float readFloat() throws IOException
    {
        return iDataIn.readFloat();
    }

    public double readDouble() throws IOException
    {
        return iDataIn.readDouble();
    }

    public String readLine() throws IOException
    {
        return iDataIn.readLine();
    }

    /** 
     * Delegated DataOutputStream
     */
    public void write(int b) throws IOException
    {
        // Each write method refreshes iLength in this way, so after writing, getLength reports
        // what the output stream has accepted.
        iDataOut.write(b);
        iLength = iByteArrayOut.size();
    }
    
    public void write(byte[] b) throws IOException
    {
        iDataOut.write(b);
        iLength = iByteArrayOut.size();
    }
    
    public void write(byte[] b, int off, int len) throws IOException
    {
        iDataOut.write(b,off,len);
        iLength = iByteArrayOut.size();
    }

    public void writeBoolean(boolean v) throws IOException
    {
        iDataOut.writeBoolean(v);
        iLength = iByteArrayOut.size();
    }
    
    public void writeByte(int v) throws IOException
    {
        iDataOut.writeByte(v);
        iLength = iByteArrayOut.size();
    }
    
    public void writeShort(int v) throws IOException
    {
        iDataOut.writeShort(v);
        iLength = iByteArrayOut.size();
    }
    
    public void writeChar(int v) throws IOException
    {
        iDataOut.writeChar(v);
        iLength = iByteArrayOut.size();
    }
    
    public void writeInt(int v) throws IOException
    {
        iDataOut.writeInt(v);
        iLength = iByteArrayOut.size();
    }
    
    public void writeLong(long v) throws IOException
    {
        iDataOut.writeLong(v);
        iLength = iByteArrayOut.size();
    }
    
    public void writeBytes(String s) throws IOException
    {
        iDataOut.writeBytes(s);
        iLength = iByteArrayOut.size();
    }

    public void writeChars(String s) throws IOException
    {
        iDataOut.writeChars(s);
        iLength = iByteArrayOut.size();
    }
    
    public void writeUTF(String s) throws IOException
    {
        iDataOut.writeUTF(s);
        iLength = iByteArrayOut.size();
    }

    public void writeFloat(float v) throws IOException
    {
        iDataOut.writeFloat(v);
        iLength = iByteArrayOut.size();
    }

    public void writeDouble(double v) throws IOException
    {
        iDataOut.writeDouble(v);
        iLength = iByteArrayOut.size();
    }

}
