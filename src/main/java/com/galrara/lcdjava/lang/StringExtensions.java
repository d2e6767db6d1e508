package com.galrara.lcdjava.lang;

/**
 * This class is a helper for extending the String class. It currently
 * does nothing; intern() returns the string.
 */
public class StringExtensions
{
    /** Returns the given string unchanged */
    public static String intern(String aString)
    {
        // No interning happens, so compare results with equals, not ==.
        return aString;
    }
}
