package com.galrara.midp.io;

/**
 * This class handles character sets.
 */

public class CharacterSet {

    /**
     * Maps character set names to the primary internet name.
     *
     * @param  aName java internal name for character set
     * @return Canonical internet name for input character set
     */
    public static String getCanonicalName(String aName)
    {
        // Only these three names are rewritten. Any other value, including null, is returned as
        // given.
        if ("ISO-8859-6-E".equals(aName)) {
            aName = "ISO_8859-6-E";
        } else if ("ISO-8859-6-I".equals(aName)) {
            aName = "ISO_8859-6-I";
        } else if ("ISO-8859-8-E".equals(aName)) {
            aName = "ISO_8859-8-E";
        }
        return aName;
    }
}
