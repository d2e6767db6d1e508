package com.galrara.midp.runtime;

/**
 * A system request for the CanvasAMS. 
 *
 */
final class AMSRequest {
  /** The request that indicates that a MIDlet should be started. */
  static final int START_MIDLET = AMSConstants.SYSTEM_AMS_START_MIDLET_REQUEST;

  /* The request for a MIDlet to be closed. */
  static final int CLOSE_MIDLET = AMSConstants.SYSTEM_AMS_CLOSE_MIDLET_REQUEST;

  /** The request that indicates that the runtime should be shutdown. */
  static final int SHUTDOWN = AMSConstants.SYSTEM_AMS_SHUTDOWN_REQUEST;

  /** Time when the request was initiated as per System.currentTimeMillis() */
  long iTimestamp;

  /** Id of the request */
  int iRequest;

  /** The id of the MIDlet suite of interest */
  int iId;

  /** An argument dependent on the command */
  int iArg1;

  /**
   * Constructs an initialized system request object with the
   * <code>aTimestamp</code>, <code>aRequest</code>, 
   * <code>aId</code>, and <code>aArg</code> values specified.
   *
   * @param aTimestamp Time when the request was initiated
   * @param aRequest The request
   * @param aId id of the MIDlet suite
   * @param aArg An argument dependent on the command
   */
  AMSRequest(long aTimestamp, int aRequest, int aId, int aArg) {
    // The request codes are START_MIDLET = 1, SHUTDOWN = 2 and CLOSE_MIDLET = 3. START_MIDLET
    // shares its value with the CONNECTION_ACTIVE event. What iArg1 means depends on iRequest.
    this.iTimestamp = aTimestamp;
    this.iRequest   = aRequest;
    this.iId        = aId;
    this.iArg1      = aArg;
  }
}
