package com.galrara.midp.runtime;

/**
 * CanvasAMS system event constants.
 */
final class AMSConstants {

    /** 
     * System event that indicates that an active connection has been
     * started.
     */
    static final int SYSTEM_AMS_CONNECTION_ACTIVE_EVENT = 1;

    /**
     * CanvasAMS system request that indicates that a MIDlet should be started.
     **/
    static final int SYSTEM_AMS_START_MIDLET_REQUEST = 1;

    /**
     * CanvasAMS system request that indicates that the MIDlet runtime
     * environment should be shutdown.
     **/
    static final int SYSTEM_AMS_SHUTDOWN_REQUEST = 2;
  
    /**
     * CanvasAMS system request that indicates that a MIDlet should be closed.
     **/
    static final int SYSTEM_AMS_CLOSE_MIDLET_REQUEST = 3;
  
}
