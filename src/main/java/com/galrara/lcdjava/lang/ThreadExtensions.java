package com.galrara.lcdjava.lang;

import java.util.Hashtable;

/**
 * This class is a helper for extending the Thread class.
 */
public class ThreadExtensions
{

  /**
   * This should be called (only) by setDaemon(). It does nothing.
   */
  public static void setDaemon(Thread aThread, boolean aIsDaemon)
  {
    // ignored
  }

  /**
   * This should be called (only) by stop().
   */
  public static void stop(Thread aThread)
  {
    // Only prints a message; the thread keeps running.
    System.out.println("STUB: ThreadExtensions.stop()");
  }

  public static ThreadGroup getThreadGroup(Thread aThread)
  {
    // Null for a thread never given a non-null group.
    return (ThreadGroup)sGroupTable.get(aThread);
  }

  public static void setThreadGroup(Thread aThread, ThreadGroup aThreadGroup)
  {
    // Null is ignored, so an earlier mapping stays. Entries are never removed.
    if (aThreadGroup != null)
    {
        sGroupTable.put(aThread, aThreadGroup);
    }
  }

  /** Maps threads to their thread groups */
  private static Hashtable sGroupTable = new Hashtable();

}
