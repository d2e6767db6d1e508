package javax.bluetooth;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
* A connection over the L2CAP protocol: packets keep their boundaries, and each is at most the
* MTU that was negotiated for its direction.
*/
public interface L2CAPConnection extends Connection
{
	/**
	* The MTU when none is given, in bytes.
	*/
	public static final int DEFAULT_MTU = 672;

	/**
	* The smallest MTU that L2CAP allows, in bytes.
	*/
	public static final int MINIMUM_MTU = 48;

	/**
	* The largest packet this side receives.
	*/
	public int getReceiveMTU() throws IOException;

	/**
	* The largest packet this side sends.
	*/
	public int getTransmitMTU() throws IOException;

	/**
	* Sends aData as one packet; bytes past the transmit MTU are dropped.
	*/
	public void send(byte[] aData) throws IOException;

	/**
	* Waits for a packet and copies it into aInBuf; bytes that do not fit are dropped. The number
	* of bytes copied.
	*/
	public int receive(byte[] aInBuf) throws IOException;

	/**
	* True if a packet is waiting, so that receive would not block.
	*/
	public boolean ready() throws IOException;
}
