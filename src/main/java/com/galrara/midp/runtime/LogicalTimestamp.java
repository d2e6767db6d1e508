package com.galrara.midp.runtime;

/**
 * This class is used to generate ascending timestamps. A timestamp is
 * guaranteed to be unique within the entire JVM.
 */
final class LogicalTimestamp {
    /**
     * Guards the long counter, because long reads and writes need not be atomic.
     */
    private static Object sMonitor = new Object();
    private static long sTimestamp;

    /**
     * Generates a timestamp unique within the JVM.
     * @return timestamp
     */
    static long timestamp() {
        synchronized (sMonitor) {
            // Pre-increment makes the first timestamp 1.
            return ++sTimestamp;
        }
    }
}
