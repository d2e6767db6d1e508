package javax.microedition.io;

import java.io.IOException;

/**
 * A server connection that accepts TCP socket connections.
 */
public interface ServerSocketConnection extends StreamConnectionNotifier {
    String getLocalAddress() throws IOException;

    int getLocalPort() throws IOException;
}
