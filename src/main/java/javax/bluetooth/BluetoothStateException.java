package javax.bluetooth;

import java.io.IOException;

/**
 * Being an IOException, it is also caught by handlers for IOException.
 */
public final class BluetoothStateException extends IOException {

	/**
	 * Constructs a BluetoothStateException with no detail message. A detail
	 * message is a String that describes this particular exception.
	 */
	public BluetoothStateException() {
		super();
	}

	/**
	 * Constructs a BluetoothStateException with the specified detail message.
	 * A detail message is a String that describes this particular exception.
	 * 
	 * @param s
	 *            the String containing a detail message
	 */
	public BluetoothStateException(String s) {
		super(s);
	}
}
