package javax.wireless.messaging;

/**
 * Told of each message that arrives on a server connection.
 */
public interface MessageListener {
    void notifyIncomingMessage(MessageConnection aConnection);
}
