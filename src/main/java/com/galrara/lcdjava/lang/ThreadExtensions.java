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
    // A thread never given a group takes the group of the thread that created it, if any.
    ThreadGroup group = (ThreadGroup)sGroupTable.get(aThread);
    if (group == null && aThread == Thread.currentThread())
    {
        group = (ThreadGroup)sInheritedGroup.get();
        if (group != null)
        {
            sGroupTable.put(aThread, group);
        }
    }
    return group;
  }

  public static void setThreadGroup(Thread aThread, ThreadGroup aThreadGroup)
  {
    // Null is ignored, so an earlier mapping stays. Entries are never removed.
    if (aThreadGroup != null)
    {
        sGroupTable.put(aThread, aThreadGroup);
        if (aThread == Thread.currentThread())
        {
            sInheritedGroup.set(aThreadGroup);
        }
    }
  }

  /** Maps threads to their thread groups */
  private static Hashtable sGroupTable = new Hashtable();

  /** The group that threads created by the current thread start in */
  private static InheritableThreadLocal sInheritedGroup = new InheritableThreadLocal();

}
