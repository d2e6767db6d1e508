package com.galrara.lcdjava.lang;

public class ThreadProxy extends Thread
{

  /**
   * A new ThreadProxy of this name. The name is ignored.
   */
  public ThreadProxy(String aName) {
  }

  /** Another thread proxy constructor */
  public ThreadProxy(ThreadGroup aGroup, String aName)
  {
      // Call the other one, then set the group
      this(aName);
      // Runs after this(aName). A null group is not recorded, so getThreadGroup then returns null.
      ThreadExtensions.setThreadGroup(this, aGroup);
  }

}
