package javax.microedition.io.file;

/**
 * Thrown when a method needs a mode (read or write) that the connection was not opened with.
 */
public class IllegalModeException extends RuntimeException {
    public IllegalModeException() {
    }

    public IllegalModeException(String aMessage) {
        super(aMessage);
    }
}
