package com.galrara.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * A general-purpose Enumeration implementation which supports
 * Object arrays as a generating data structure.
 */
public final class ObjectArrayEnumerator implements Enumeration {

  /**
   * Create an Enumeration over an array.
   *
   * @param aArray An array of objects to enumerate over.
   */
  public ObjectArrayEnumerator(Object aArray[]) {
    // Copies by default, so later changes to the caller's array are not seen.
    this(aArray, true);
  }

  /**
   * Create an Enumeration over an array.
   *
   * @param aArray An array of objects to enumerate over.
   * @param aCopyArray If the array is to be copied internally
   *             (safer) or just used directly (faster).
   */
  public ObjectArrayEnumerator(Object aArray[], boolean aCopyArray) {
    // A null array enumerates as empty.
    if (aArray == null) {
      iArray = new Object[0];
    }
    else if (aCopyArray) {
        iArray = new Object[aArray.length];
        System.arraycopy(aArray, 0, iArray, 0, aArray.length);
    }
    else {
        iArray = aArray;
    }
    iCurrent = 0;
  }

  /**
   * Check if there are more elements.
   */
  public boolean hasMoreElements() {
    return iCurrent < iArray.length;
  }

  /**
   * Get the next element.  Throw NoSuchElementException when off
   * the end of the Enumeration.
   */
  public Object nextElement() {
    try {
      // iCurrent is incremented even when the access fails, so repeated calls push it past the
      // length. hasMoreElements still returns false.
      return iArray[iCurrent++];
    }
    catch (ArrayIndexOutOfBoundsException aioobe) {
      // Map array exceptions into enumeration one.
      throw new NoSuchElementException();
    }
  }

  private final Object iArray[];
  private int iCurrent;
}
