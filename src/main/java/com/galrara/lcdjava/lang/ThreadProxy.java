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

  /**
   * Note that this is ignored by ThreadExtensions.
   */
  public void setDaemon(boolean isDaemon)
  {
      ThreadExtensions.setDaemon(this, isDaemon);
  }

  /** Delegates to ThreadExtensions.stop() */
  public void stop() {
      ThreadExtensions.stop(this);
  }

  /**
   * Return the thread group of this thread proxy, or null if none was set.
   */
  public ThreadGroup getThreadGroup()
  {
      // Reads the group table in ThreadExtensions, not Thread's own group.
      return ThreadExtensions.getThreadGroup(this);
  }

}
