package javax.microedition.rms;

/**
 * Thrown when an operation is attempted on a closed record store.
 */
public class RecordStoreNotOpenException extends RecordStoreException {
    public RecordStoreNotOpenException() {
    }

    public RecordStoreNotOpenException(String aMessage) {
        super(aMessage);
    }
}
