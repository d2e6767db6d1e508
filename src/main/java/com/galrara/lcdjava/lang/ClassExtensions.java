package com.galrara.lcdjava.lang;

/**
 * This class is a helper for extending the Class class. It holds the
 * class loader used to load resources.
 */
public class ClassExtensions
{
  /** Sets the class loader to use */
  public static void setClassLoader(ClassLoader aClassLoader)
  {
      iClassLoader = aClassLoader;
  }

  /** Returns the class loader, creating a default one on first use */
  public static synchronized ClassLoader getClassLoader(Class aCaller)
  {
    // Created once, on the first call, unless setClassLoader stored one first. Later calls return
    // the same loader and ignore their aCaller.
    if (iClassLoader == null)
      {
        iClassLoader = new com.galrara.lcdjava.lang.ClassLoader(aCaller);
      }
    return iClassLoader;
  }

  /**
   * Which object will handle by-name Class -> ClassLoader mapping
   */
  private static com.galrara.lcdjava.lang.ClassLoader iClassLoader = null;
}
