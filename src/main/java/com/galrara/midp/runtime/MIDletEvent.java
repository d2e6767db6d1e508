/*
 * Carries an event type, the MIDletInstance it concerns and, from the three-argument constructor,
 * a Throwable; otherwise the Throwable stays null.
 */
package com.galrara.midp.runtime;

final class MIDletEvent
{
  /**
   * Type codes passed as eventType; getType returns the stored code unchanged.
   */
  public static final int MIDLET_DESTROYED        = 1;
  public static final int MIDLET_EXCEPTION_THROWN = 2;
  public static final int MIDLET_PAUSED           = 3;
  public static final int MIDLET_STARTED          = 4;

  MIDletEvent(int eventType, MIDletInstance mIdlet)
  {
    iType = eventType;
    iMidletInstance = mIdlet;
  }

  MIDletEvent(int eventType, MIDletInstance mIdlet, Throwable thrown)
  {
    this(eventType, mIdlet);
    iThrown = thrown;
  }

  int getType()
  {
    return iType;
  }

  MIDletInstance getMIDlet()
  {
    return iMidletInstance;
  }

  Throwable getExceptionThrown()
  {
    return iThrown;
  }


  int iType;
  MIDletInstance iMidletInstance;
  Throwable iThrown;
}
