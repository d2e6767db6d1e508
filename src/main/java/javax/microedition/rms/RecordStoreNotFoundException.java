package javax.microedition.rms;

/**
 * Thrown when the record store named in an operation does not exist.
 */
public class RecordStoreNotFoundException extends RecordStoreException {
    public RecordStoreNotFoundException() {
    }

    public RecordStoreNotFoundException(String aMessage) {
        super(aMessage);
    }
}
