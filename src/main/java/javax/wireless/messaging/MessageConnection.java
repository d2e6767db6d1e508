package javax.wireless.messaging;

import java.io.IOException;
import java.io.InterruptedIOException;

import javax.microedition.io.Connection;

/**
 * A connection that sends messages, and on a server connection (no address) receives them.
 */
public interface MessageConnection extends Connection {
    String TEXT_MESSAGE = "text";
    String BINARY_MESSAGE = "binary";

    Message newMessage(String aType);

    Message newMessage(String aType, String aAddress);

    int numberOfSegments(Message aMessage);

    void send(Message aMessage) throws IOException, InterruptedIOException;

    Message receive() throws IOException, InterruptedIOException;

    void setMessageListener(MessageListener aListener) throws IOException;
}
