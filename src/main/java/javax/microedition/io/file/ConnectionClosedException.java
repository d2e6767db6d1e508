package javax.microedition.io.file;

/**
 * Thrown when a method is called on a closed file connection.
 */
public class ConnectionClosedException extends RuntimeException {
    public ConnectionClosedException() {
    }

    public ConnectionClosedException(String aMessage) {
        super(aMessage);
    }
}
