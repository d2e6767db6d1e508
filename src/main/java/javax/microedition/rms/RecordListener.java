package javax.microedition.rms;

/**
 * Receives the record changes of a record store.
 */
public interface RecordListener {
    void recordAdded(RecordStore aRecordStore, int aRecordId);

    void recordChanged(RecordStore aRecordStore, int aRecordId);

    void recordDeleted(RecordStore aRecordStore, int aRecordId);
}
