package com.galrara.lcdjava.io;

/**
 * This class is a minimum implementation of the file class that does
 * not touch any of the real file system related stuff.
 */
public class File
{
    public File (String aPath) {
        iPath = aPath;
    }
    public String getPath() {
        return iPath;
    }
    public String getName() {
        // Only backslash counts as a separator, so forward slashes stay in the name. a\b.txt gives
        // "b.txt", and a trailing backslash gives "".
        int idx = iPath.lastIndexOf(PATH_SEPARATOR);
        if (idx < 0) {
            return iPath;
        }
        return iPath.substring(idx + 1);
    }

    /** The separator to use in a file path */
    private static char PATH_SEPARATOR = '\\';

    /** The filename for this proxy */
    private String iPath;
}
