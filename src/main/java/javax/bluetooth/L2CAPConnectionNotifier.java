package javax.bluetooth;

import java.io.IOException;

import javax.microedition.io.Connection;

/**
* A server of the L2CAP protocol: waits for the connection of a client.
*/
public interface L2CAPConnectionNotifier extends Connection
{
	/**
	* Waits until a client connects, and returns the connection to it.
	*/
	public L2CAPConnection acceptAndOpen() throws IOException;
}
