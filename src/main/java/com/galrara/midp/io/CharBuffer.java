package com.galrara.midp.io;

final class CharBuffer
{
    /**
     * Creates a growable character buffer
     */
    CharBuffer(int aLength) {
        iLength = aLength;
        iChars = new char[iLength];
    }

    /**
     * Appends char to the buffer
     */
    void append(char aChar) {
        // When full, capacity doubles, e.g. 64 to 128, and the existing characters are copied
        // across.
        if (iOffset == iLength) {
            iLength += iLength;
            char[] newChars = new char[iLength];
            System.arraycopy(iChars, 0, newChars, 0, iOffset);
            iChars = newChars;
        }
        iChars[iOffset++] = aChar;
    }

    /**
     * Creates character array that contains all buffer characters
     */
    char[] toCharArray() {
        // Copies only the used part, so later appends or a reset do not change the returned array.
        char[] chars = new char[iOffset];
        System.arraycopy(iChars, 0, chars, 0, iOffset);
        return chars;
    }

    /**
     * Resets the buffer
     */
    void reset() {
        iOffset = 0;
    }

    /** The actual characters buffered. */
    private char[] iChars;

    /** The capacity of the buffer. */
    private int iLength;

    /** The current number of characters in the buffer. */
    private int iOffset;
}
