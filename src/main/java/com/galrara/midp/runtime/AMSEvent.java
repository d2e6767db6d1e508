package com.galrara.midp.runtime;

/**
 * This class represents a system event (such as the activation of
 * connection).
 */
final class AMSEvent {
    /* Event indicating that an active connection is now active */
    static final int CONNECTION_ACTIVE = AMSConstants.SYSTEM_AMS_CONNECTION_ACTIVE_EVENT;

    /** Time when the event was initiated as per System.currentTimeMillis() */
    long iTimestamp;
    /** The event type */
    int iEvent;
    /** The id of the event */
    int iId;


    /**
     *
     * Constructs an initialized system event object with the
     * <code>aTimestamp</code>, <code>aEvent</code> and
     * <code>aId</code> values specified.
     *
     * @param aTimestamp Time when the event was initiated
     * @param aEvent The event
     * @param aId id of the event
     */
    AMSEvent(long aTimestamp, int aEvent,int aId) {
        // CONNECTION_ACTIVE has the value 1, the same as the start-MIDlet request code in
        // AMSConstants. An event code is only meaningful together with its event type.
        this.iTimestamp = aTimestamp;
        this.iEvent     = aEvent;
        this.iId        = aId;
    }
}
