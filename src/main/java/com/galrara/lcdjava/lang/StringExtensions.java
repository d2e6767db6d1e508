package com.galrara.lcdjava.lang;

/**
 * This class is a helper for extending the String class.
 */
public class StringExtensions
{
    /** Returns the one shared instance of strings equal to the given one */
    public static String intern(String aString)
    {
        return aString.intern();
    }
}
