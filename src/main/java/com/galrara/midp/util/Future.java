/*
 * Gives each thread one reusable Future that a native or asynchronous producer fills by numeric id
 * while the owning thread blocks for the answer. A caller takes its Future with getFuture(), hands
 * getId() to the producer, then calls the getter matching the expected kind. A set method stores a
 * tagged value and wakes the waiter. Futures live in a Vector indexed by id and in a Hashtable
 * keyed by owner thread. Futures of dead threads are recycled once more than GC_THRESHHOLD exist.
 */
package com.galrara.midp.util;

import java.util.Hashtable;
import java.util.Vector;

public final class Future {

    /**
     * The table lock is held through lookup and allocation, so alloc never runs for two threads at
     * once. Resetting the type discards any answer left from an earlier request.
     */
    public static Future getFuture() {
        Future future = null;
        synchronized (sFuturesTable) {
            Thread self = Thread.currentThread();
            future = (Future)sFuturesTable.get(self);
            if (future == null) {
                future = alloc(self);
            }
            synchronized (future) {
                future.iType = NOT_SET;
            }
        }
        return future;
    }

    public int getId() {
        return iId;
    }

    public synchronized int getBytes(byte[] aBytes) {
        // The delivered array is copied once it is here, so an answer that came before this call
        // fills aBytes too; one that does not fit leaves aBytes as it was.
        waitForValue(BYTES);
        // The full delivered length is returned even when nothing is copied, and the array is
        // dropped. For example, 10 delivered bytes and a 4-byte buffer return 10 with the data
        // gone.
        if (aBytes != null && iNBytes <= aBytes.length) {
            System.arraycopy(iBytes, 0, aBytes, 0, iNBytes);
        }
        iBytes = null;
        return iNBytes;
    }

    public synchronized int getIntegerValue() {
        waitForValue(INTEGER);
        return iInteger;
    }

    /**
     * A posted exception arrives here as the FutureException thrown by waitForValue, after the
     * state is reset.
     */
    public synchronized long getLongValue() throws FutureException {
        waitForValue(LONG);
        return iLong;
    }

    /**
     * No type check is made, so iObject is returned whatever kind was posted.
     */
    public synchronized Object getObjectValue() throws FutureException {
        waitForValue();
        if (iType == EXCEPTION) {
            throw new FutureException(iInteger);
        }
        Object object = iObject;
        iType = NOT_SET;
        iObject = null;
        return object;
    }

    public synchronized String getStringValue() {
        waitForValue(STRING);
        return (String)iObject;
    }

    public synchronized Object[] getValues() throws FutureException {
        waitForValue();
        if (iType == EXCEPTION) {
            throw new FutureException(iInteger);
        }
        Object[] values = iValues;
        iType = NOT_SET;
        iValues = null;
        return values;
    }

    /**
     * Every setter overwrites the previous value and type, so a second answer posted before the
     * get replaces the first. notify wakes the single owner thread blocked in waitForValue.
     */
    public synchronized void setException(int aStatus) {
        iType = EXCEPTION;
        iInteger = aStatus;
        notify();
    }

    public synchronized void setValue(int aInteger) {
        iType = INTEGER;
        iInteger = aInteger;
        notify();
    }

    public synchronized void setValue(long aLong) {
        iType = LONG;
        iLong = aLong;
        notify();
    }

    public synchronized void setValue(byte[] aBytes) {
        iType = BYTES;
        iNBytes = aBytes.length;
        // Kept until getBytes copies it into the caller's buffer.
        iBytes = aBytes;
        notify();
    }

    public synchronized void setObjectValue(Object aObject) {
        iType = OBJECT;
        iObject = aObject;
        notify();
    }

    public synchronized void setStringValue(String aString) {
        iType = STRING;
        iObject = aString;
        notify();
    }

    public synchronized void setValues(Object aValue1, Object aValue2) {
        iType = VALUES;
        iValues = new Object[] { aValue1, aValue2 };
        notify();
    }

    // These are package private
    static Future getFuture(int aId) {
        // The id is the Vector index, and elementAt throws for an id outside the list.
        return (Future)sFutures.elementAt(aId);
    }

    static void setValue(int aId, int aValue) {
    }

    // Private

    private Future(int aId, Thread aOwner) {
        iId = aId;
        iOwner = aOwner;
    }

    /**
     * Runs under the sFuturesTable lock taken in getFuture. Only when more than 8 Futures exist
     * are they scanned. The first one whose owner thread has died is moved to the new owner and
     * keeps its old id.
     */
    private static Future alloc(Thread aOwner) {
        // Look for an existing but dead Future
        int count = sFutures.size();
        if (count > GC_THRESHHOLD) {
            for (int i = 0; i < count; i++) {
                Future future = (Future)sFutures.elementAt(i);
                if (!future.iOwner.isAlive()) {
                    sFuturesTable.remove(future.iOwner);
                    sFuturesTable.put(aOwner, future);
                    future.iOwner = aOwner;
                    return future;
                }
            }
        }

        // No existing Future to recycle so must construct a new one
        Future future = new Future(count, aOwner);
        sFutures.addElement(future);
        sFuturesTable.put(aOwner, future);
        return future;
    }

    private void waitForValue() {
        // The loop re-checks after each wakeup, so a wakeup without a posted value keeps waiting.
        while (iType == NOT_SET) {
            try {
                wait();
            }
            catch (InterruptedException ex) {
                throw new RuntimeException("Future value wait interrupted.");
            }
        }
    }

    /**
     * The order is wait, then exception, then type check, then reset. On a mismatch iType stays
     * set and the message shows both type chars.
     */
    private void waitForValue(int expectedType) {
        waitForValue();
        if (iType == EXCEPTION) {
            iType = NOT_SET;
            throw new FutureException(iInteger);
        }
        if (iType != expectedType) {
            throw new RuntimeException("Future value type mismatch (expected '" +
                                       (char)expectedType + "', got '" + iType + "')");
        }
        iType = NOT_SET;
    }

    private Thread iOwner;
    private int iId;
    /**
     * Holds one of the one-char tags below, with NOT_SET meaning no answer yet.
     */
    private volatile char iType;
    private volatile int iInteger;
    private volatile long iLong;
    private volatile Object iObject;
    private volatile byte[] iBytes;
    private volatile int iNBytes;
    private volatile Object[] iValues;
    private RuntimeException iException;

    /**
     * Maps owner Thread to its Future, and also serves as the lock around allocation.
     */
    private static final Hashtable sFuturesTable = new Hashtable();
    /**
     * Indexed by Future id; entries are reused but never removed.
     */
    private static final Vector sFutures = new Vector();

    private static final char NOT_SET    = '\0';
    private static final char EXCEPTION  = 'X';
    private static final char INTEGER    = 'I';
    private static final char LONG       = 'J';
    private static final char OBJECT     = 'L';
    private static final char STRING     = 'S';
    private static final char BYTES      = '[';
    private static final char VALUES     = 'V';

    /**
     * A scan for dead owners starts only above this many Futures.
     */
    private static final int  GC_THRESHHOLD = 8;
}
