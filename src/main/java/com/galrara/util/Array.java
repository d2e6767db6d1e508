package com.galrara.util;

import java.util.Vector;

public final class Array {

    /**
     * Convert a Vector of String objects into an array of String.
     */
    public static String[] vectorToStringArray(Vector aVector) {
        String[] array = new String[aVector.size()];
        // copyInto throws ArrayStoreException if any element is not a String.
        aVector.copyInto(array);
        return array;
    }

    /**
     * Convert a Vector of Integer objects into an array of int.
     */
    public static int[] vectorToIntArray(Vector aVector) {
        int[] array = new int[aVector.size()];
        for (int i = 0; i < array.length; i++) {
            // Every element must be a non-null Integer, or the cast or intValue call throws.
            array[i] = ((Integer)aVector.elementAt(i)).intValue();
        }
        return array;
    }

   /**
    * Returns true if the specified array contains aString.
    */
    public static boolean containsString(String[] aArray, String aString) {
        int length = aArray.length;
        for (int i = 0; i < length; i++) {
            // A null array element throws NullPointerException, while a null aString just yields
            // false.
            if (aArray[i].equals(aString)) {
                return true;
            }
        }
        return false;
    }

   /**
    * Returns true if the specified array contains aInt.
    */
    public static boolean containsInt(int[] aArray, int aInt) {
        int length = aArray.length;
        for (int i = 0; i < length; i++) {
            if (aArray[i] == aInt) {
                return true;
            }
        }
        return false;
    }

    // Ban instantiation
    private Array() {}
}
