package com.galrara.midp.runtime;

import com.galrara.midp.util.AsyncExecutor;

import java.util.Hashtable;

/**
 * The suite's end of the link with the system AMS. The system AMS finds it by its handle,
 * completes futures on it, and passes its requests, events and messages through it to the
 * suite's event loop.
 */
final class MIDletSuiteAMSExecutor extends AsyncExecutor {
    private static Hashtable sExecutors = new Hashtable();
    private static int sNextHandle = 1;

    private MIDletSuiteAMS iAMS;
    private Integer iHandle;

    MIDletSuiteAMSExecutor(MIDletSuiteAMS aAMS) {
        iAMS = aAMS;
    }

    void start(int aMSId, int aIncarnation) {
        synchronized (sExecutors) {
            iHandle = new Integer(sNextHandle++);
            sExecutors.put(iHandle, this);
        }
    }

    int getHandle() {
        return iHandle.intValue();
    }

    void shutdown() {
        sExecutors.remove(iHandle);
    }

    /**
     * The executor of a handle given to the system AMS, or null once it is shut down.
     */
    static MIDletSuiteAMSExecutor getExecutor(int aHandle) {
        return (MIDletSuiteAMSExecutor) sExecutors.get(new Integer(aHandle));
    }

    /** Requests: 1 start MIDlet aId (aArg 1 for an automatic start), 2 shut down, 3 destroy. */
    void request(int aRequest, int aId, int aArg) {
        iAMS.systemAMSRequest(LogicalTimestamp.timestamp(), aRequest, aId, aArg);
    }

    /** Events: 1 the registered connection aId is active. */
    void event(int aEvent, int aId) {
        iAMS.systemAMSEvent(LogicalTimestamp.timestamp(), aEvent, aId);
    }

    void message(int aSubscriptionId, int aType, byte[] aMessage) {
        iAMS.message(aSubscriptionId, aType, aMessage);
    }
}
