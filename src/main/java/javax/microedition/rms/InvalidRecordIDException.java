package javax.microedition.rms;

/**
 * Thrown when a record ID is invalid: no such record, or none left to enumerate.
 */
public class InvalidRecordIDException extends RecordStoreException {
    public InvalidRecordIDException() {
    }

    public InvalidRecordIDException(String aMessage) {
        super(aMessage);
    }
}
