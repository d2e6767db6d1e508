package javax.microedition.rms;

/**
 * Thrown when a general record store operation fails.
 */
public class RecordStoreException extends Exception {
    public RecordStoreException() {
    }

    public RecordStoreException(String aMessage) {
        super(aMessage);
    }
}
