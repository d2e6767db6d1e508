package javax.microedition.io;

/**
 * A stream connection over a serial port.
 */
public interface CommConnection extends StreamConnection {
    int getBaudRate();

    /** Returns the previous baud rate. */
    int setBaudRate(int aBaudRate);
}
