package javax.microedition.io;

import java.io.IOException;

/**
 * The most basic type of generic connection.
 */
public interface Connection {
    void close() throws IOException;
}
