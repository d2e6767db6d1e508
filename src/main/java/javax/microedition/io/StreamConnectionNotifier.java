package javax.microedition.io;

import java.io.IOException;

/**
 * A server connection that waits for stream connections.
 */
public interface StreamConnectionNotifier extends Connection {
    StreamConnection acceptAndOpen() throws IOException;
}
