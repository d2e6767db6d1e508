package javax.microedition.rms;

/**
 * Orders the records that a RecordEnumeration returns.
 */
public interface RecordComparator {
    /** The two records sort the same. */
    public static final int EQUIVALENT = 0;

    /** The first record sorts after the second. */
    public static final int FOLLOWS = 1;

    /** The first record sorts before the second. */
    public static final int PRECEDES = -1;

    int compare(byte[] aRecord1, byte[] aRecord2);
}
