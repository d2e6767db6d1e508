package javax.microedition.rms;

/**
 * Selects the records that a RecordEnumeration returns.
 */
public interface RecordFilter {
    boolean matches(byte[] aCandidate);
}
