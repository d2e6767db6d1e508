package com.galrara.lcdjava.lang;

/**
 * Holds only a name and a parent and tracks no threads, so activeCount and destroy do not reflect
 * real state.
 */
public class ThreadGroup
{
  /**
   * Create a new ThreadGroup with no parent
   */
  public ThreadGroup(String aName)
  {
    // A null parent marks a top-level group.
    this(null, aName);
  }

  /**
   * Create a new ThreadGroup with a parent
   */
  public ThreadGroup(ThreadGroup aParent, String aName)
  {
    iParent = aParent;
    iName = aName;
  }

  /**
   * Get the parent ThreadGroup
   * @return this ThreadGroup's parent
   */
  public ThreadGroup getParent()
  {
    return iParent;
  }

  /**
   * Get the name of this ThreadGroup
   * @return this ThreadGroup's name
   */
  public String getName()
  {
    return iName;
  }

  /**
   * Always returns 1.
   */
  public int activeCount()
  {
    return 1;
  }

  /**
   * No-op.
   */
  public void destroy()
  {
  }

  /**
   * The ThreadGroup (if any) this one is part of
   */
  private ThreadGroup iParent;

  /**
   * The name of this thread group
   */
  private String iName;
}
