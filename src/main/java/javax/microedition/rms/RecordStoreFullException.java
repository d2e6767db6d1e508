package javax.microedition.rms;

/**
 * Thrown when the record store has no room left for the data.
 */
public class RecordStoreFullException extends RecordStoreException {
    public RecordStoreFullException() {
    }

    public RecordStoreFullException(String aMessage) {
        super(aMessage);
    }
}
