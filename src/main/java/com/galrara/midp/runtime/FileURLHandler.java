package com.galrara.midp.runtime;

/**
 * Parses a file:// URL into its drive, native path and access mode.
 */
public class FileURLHandler {
    //***************************************
    // Public Static Constants
    //***************************************
    public static final String SCHEME_PREFIX = "file://";
    public static final int READ_ACCESS = 0x01;
    public static final int WRITE_ACCESS = 0x02;
    public static final int DRIVE_ACCESS = 0x04;

    //***************************************
    // Private Constants
    //***************************************
    private static final String ILLEGAL_URI_ERROR = "Illegal URI: ";
    /**
     * Room reserved for the drive letter, colon and backslash that mapToNativePath prepends.
     */
    private static final int DRIVE_ROOT_LENGTH = 3;

    //***************************************
    // Instance Data
    //***************************************
    public String iURL;
    public int iDriveID;
    public String iNativePath;
    public int iAccessMode;
    public boolean iDirectoryRequested;
    public int iRootStart;
    public int iRootSeparator;

    //***************************************
    // Life
    //***************************************

    public FileURLHandler(String aURL)
    //***************************************
    {
        iURL = aURL;
        if (!iURL.startsWith(SCHEME_PREFIX)) {
            throw new IllegalArgumentException(ILLEGAL_URI_ERROR+"Wrong scheme.");
        }

        iRootStart = iURL.indexOf('/', SCHEME_PREFIX.length());
        if (iRootStart < 0) {
            throw new IllegalArgumentException(ILLEGAL_URI_ERROR+"Path must be absolute.");
        }

        String fullPath = iURL.substring(iRootStart + 1);

        checkFullPathIsValid(fullPath);

        // Remove trailing slash
        int last = iURL.length() - 1;
        iDirectoryRequested = iRootStart != last && iURL.charAt(last) == '/';
        if (iDirectoryRequested) {
            iURL = iURL.substring(0, last);
            fullPath = fullPath.substring(0, fullPath.length() - 1);
        }

        // The first path segment is the root, so "e/dir/f.txt" gives separator 1 and root "e"; a
        // path with no slash is all root.
        iRootSeparator = fullPath.indexOf('/');
        if (iRootSeparator == -1) {
            iRootSeparator = fullPath.length();
        }

        String root = fullPath.substring(0, iRootSeparator);

        iDriveID = Security.driveForRoot(root);
        if (iDriveID < 0) {
            // Root not mapped to a drive: no access
            iAccessMode = 0;
            iNativePath = "";
        } else {
            // The root part (C:\) is not in the path string
            int pathStart = iRootSeparator;
            // Skips the separator when one exists, so "e/dir/f.txt" yields "dir\f.txt" while a
            // bare root yields "".
            if (pathStart < fullPath.length()) {
                pathStart++;
            }
            String pathUnderRoot = fullPath.substring(pathStart).replace('/', '\\');
            iNativePath = mapToNativePath(iDriveID, pathUnderRoot);
            if (iNativePath == null) {
                // Bad protected root clause
                iNativePath = "";
            } else if (Security.driveAccessible(iDriveID)) {
                // Good protected root clause
                iAccessMode = DRIVE_ACCESS | Security.pathAccess(iDriveID, pathUnderRoot);
            }
        }
    } // FileURLHandler (constructor)

    //***************************************
    private static void checkFullPathIsValid(String aPath)
    //***************************************
    {
        // Backslashes are refused because path separators are converted to backslashes later.
        if (aPath.indexOf('\\') != -1) {
            throw new IllegalArgumentException("Backslashes not allowed");
        }

        int pathLength = aPath.length();
        int slash;
        int element = 0;
        // Walks each slash-separated segment; a trailing slash ends the loop without error, as
        // element then equals the length.
        do {
            slash = aPath.indexOf('/', element);
            if (slash == -1) {
                slash = pathLength;
            } else if (element != 0 && element == slash) {
                throw new IllegalArgumentException("Empty directory not allowed");
            }
            if (element != slash) {
                while (element < slash) {
                    if (aPath.charAt(element) != '.') {
                        break;
                    }
                    element++;
                }
                // A segment made only of dots, such as "." or "..", runs the scan up to the slash
                // and is rejected, while ".a" passes.
                if (element == slash) {
                    throw new IllegalArgumentException("Directory cannot be just dots");
                }
            }
            element = slash + 1;
        } while (element < pathLength);
    }

    //***************************************
    public static String mapToNativePath(int aDriveID, String aPath)
    //***************************************
    {
        String nativePath = Security.mapPath(aDriveID, aPath);
        if (nativePath == null) {
            return null;
        }
        StringBuffer sb = new StringBuffer(DRIVE_ROOT_LENGTH + nativePath.length());
        // Drive index 0 becomes 'A', so index 2 becomes 'C'.
        sb.append((char) ('A' + aDriveID));
        sb.append(':');
        // An empty mapped path gives only "C:"; otherwise a mapped "x\y" gives "C:\x\y".
        if (nativePath.length() > 0) {
            sb.append('\\');
            sb.append(nativePath);
        }
        return sb.toString();
    } // mapToNativePath
} // FileURLHandler (class)
