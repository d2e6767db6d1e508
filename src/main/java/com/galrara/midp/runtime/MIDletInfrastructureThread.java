/*
 * Base for runtime threads that record which MIDletInstance they are working for; MIDletExecutor
 * reads and sets it through getCurrentMIDlet and setCurrentMIDlet.
 */
package com.galrara.midp.runtime;

/**
 * A thread used by the MIDletExecutor internally
 */
public abstract class MIDletInfrastructureThread extends com.galrara.lcdjava.lang.ThreadProxy {

    public MIDletInfrastructureThread(com.galrara.lcdjava.lang.ThreadGroup parent, String name) {
        super(parent, name);
    }
    
  public MIDletInstance getCurrentMIDlet()
  {
    return iMidletInstance;
  }

  public void setCurrentMIDlet(MIDletInstance currentMIDlet)
  {
    iMidletInstance = currentMIDlet;
  }

  private MIDletInstance iMidletInstance;

}
