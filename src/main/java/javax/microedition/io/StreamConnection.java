package javax.microedition.io;

/**
 * A connection with both input and output streams.
 */
public interface StreamConnection extends InputConnection, OutputConnection {
}
