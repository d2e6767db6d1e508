package java.util;

/**
 * The schedule of one TimerTask, linked into its Timer's queue.
 */
class TimerTaskRecord {
    TimerTask iTask;
    TimerTaskRecord iNext;
    int iType;
    long iScheduledExecutionTime;
    long iActualExecutionTime;
    long iPeriod;
    boolean iCancelled;
}
