/*
 * Holds a filtered, sorted snapshot of record IDs and a cursor into it, and reads record data from
 * the store only on demand. build is the one place the snapshot is made: the constructor calls it
 * with the given IDs, and rebuild, called by the three listener callbacks, fetches the IDs again
 * from the store. destroy sets iStore to null, after which every public method except the
 * callbacks throws IllegalStateException through checkDestroyed.
 */
package javax.microedition.rms;

/**
 * The RecordEnumeration of RecordStore.enumerateRecords: the IDs of the matching records in the
 * comparator's order (ascending IDs without one). The current element is iIndex; -1 means the
 * state after creation or reset, from which nextRecord gives the first element and previousRecord
 * the last. While kept updated it listens to the store and rebuilds on every change, staying on
 * the current record.
 */
final class EpocRecordEnumeration implements RecordEnumeration, RecordListener {
    private final RecordFilter iFilter;
    private final RecordComparator iComparator;
    private RecordStore iStore;
    private boolean iKeepUpdated;
    private int[] iIds;
    private int iIndex = -1;

    /**
     * build runs first with aIds. If aKeepUpdated is true, keepUpdated then registers the listener
     * and rebuilds from the store's own IDs, replacing that first result.
     */
    EpocRecordEnumeration(RecordFilter aFilter, RecordComparator aComparator,
            RecordStore aStore, boolean aKeepUpdated, int[] aIds) {
        iFilter = aFilter;
        iComparator = aComparator;
        iStore = aStore;
        build(aIds);
        keepUpdated(aKeepUpdated);
    }

    public synchronized int numRecords() {
        checkDestroyed();
        return iIds.length;
    }

    public byte[] nextRecord() throws InvalidRecordIDException,
            RecordStoreNotOpenException, RecordStoreException {
        // The cursor moves in nextRecordId before getRecord runs, so if the read throws the cursor
        // has still advanced.
        checkOpen();
        return iStore.getRecord(nextRecordId());
    }

    public synchronized int nextRecordId() throws InvalidRecordIDException {
        checkDestroyed();
        if (!hasNextElement()) {
            throw new InvalidRecordIDException();
        }
        // From the reset state -1, the pre-increment yields index 0, the first element.
        return iIds[++iIndex];
    }

    public byte[] previousRecord() throws InvalidRecordIDException,
            RecordStoreNotOpenException, RecordStoreException {
        checkOpen();
        return iStore.getRecord(previousRecordId());
    }

    public synchronized int previousRecordId() throws InvalidRecordIDException {
        checkDestroyed();
        if (!hasPreviousElement()) {
            throw new InvalidRecordIDException();
        }
        // From -1 the cursor goes to the last element: with three IDs it becomes 2.
        iIndex = (iIndex == -1 ? iIds.length : iIndex) - 1;
        return iIds[iIndex];
    }

    public synchronized boolean hasNextElement() {
        checkDestroyed();
        return iIndex + 1 < iIds.length;
    }

    public synchronized boolean hasPreviousElement() {
        checkDestroyed();
        // True from -1 on a non-empty list, since previousRecordId then goes to the last element.
        // False only at the first element or when the list is empty.
        return iIndex != 0 && iIds.length > 0;
    }

    public synchronized void reset() {
        checkDestroyed();
        iIndex = -1;
    }

    public synchronized void rebuild() {
        checkDestroyed();
        try {
            build(iStore.getRecordIds());
        } catch (RecordStoreNotOpenException x) {
            // a closed store has nothing new to show
        }
    }

    public synchronized void keepUpdated(boolean aKeepUpdated) {
        checkDestroyed();
        // The listener is added before rebuilding, so a change made after the rebuild still
        // reaches a callback. Turning updates off keeps the current snapshot until rebuild is
        // called.
        if (aKeepUpdated && !iKeepUpdated) {
            iStore.addRecordListener(this);
            rebuild();
        } else if (!aKeepUpdated && iKeepUpdated) {
            iStore.removeRecordListener(this);
        }
        iKeepUpdated = aKeepUpdated;
    }

    public synchronized boolean isKeptUpdated() {
        checkDestroyed();
        return iKeepUpdated;
    }

    public synchronized void destroy() {
        checkDestroyed();
        if (iKeepUpdated) {
            iStore.removeRecordListener(this);
        }
        // A null store marks the enumeration destroyed, so a second destroy throws
        // IllegalStateException.
        iStore = null;
    }

    public synchronized void recordAdded(RecordStore aStore, int aRecordId) {
        // A notification can arrive after destroy. The null check then makes the callback do
        // nothing instead of calling rebuild, which would throw.
        if (iStore != null) {
            rebuild();
        }
    }

    public synchronized void recordChanged(RecordStore aStore, int aRecordId) {
        if (iStore != null) {
            rebuild();
        }
    }

    public synchronized void recordDeleted(RecordStore aStore, int aRecordId) {
        if (iStore != null) {
            rebuild();
        }
    }

    /**
     * Filters and sorts aIds into iIds. The current record keeps its place; if it is gone, the one
     * before its old place becomes current.
     */
    private void build(int[] aIds) {
        int[] ids = new int[aIds.length];
        byte[][] data = new byte[aIds.length][];
        int count = 0;
        for (int i = 0; i < aIds.length; i++) {
            byte[] record;
            try {
                // Record data is read only when a filter or comparator needs it. An ID whose
                // record cannot be read is dropped.
                record = (iFilter == null && iComparator == null) ? null : iStore.getRecord(aIds[i]);
            } catch (RecordStoreException x) {
                continue;
            }
            if (iFilter != null && !iFilter.matches(record)) {
                continue;
            }
            // insertion sort; equivalent records keep their ID order
            int at = count;
            // Shifts earlier entries right while they follow the new record; the loop stops at the
            // first entry that does not return FOLLOWS.
            while (iComparator != null && at > 0
                    && iComparator.compare(data[at - 1], record) == RecordComparator.FOLLOWS) {
                ids[at] = ids[at - 1];
                data[at] = data[at - 1];
                at--;
            }
            ids[at] = aIds[i];
            data[at] = record;
            count++;
        }
        // The old current ID, or -1 from the reset state or the first build.
        int current = (iIds != null && iIndex >= 0) ? iIds[iIndex] : -1;
        // Fallback for when the current ID is gone. With iIds [3, 5, 8] and iIndex 1 (ID 5),
        // deleting 5 gives count 2 and index min(1, 2) - 1 = 0, so 3 becomes current. From the
        // first element the fallback is -1, the reset state.
        int index = Math.min(iIndex, count) - (iIndex >= 0 ? 1 : 0);
        iIds = new int[count];
        System.arraycopy(ids, 0, iIds, 0, count);
        // If the old current ID survives, its new position overrides the fallback, even if sorting
        // moved it.
        for (int i = 0; i < count; i++) {
            if (iIds[i] == current) {
                index = i;
            }
        }
        iIndex = Math.max(index, -1);
    }

    private synchronized void checkOpen() throws RecordStoreNotOpenException {
        checkDestroyed();
        // Only reads of record data need the store open; the ID methods work on the snapshot.
        if (!iStore.isOpen()) {
            throw new RecordStoreNotOpenException();
        }
    }

    private void checkDestroyed() {
        if (iStore == null) {
            throw new IllegalStateException();
        }
    }
}
