package com.sun.cldc.i18n;

import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

/**
 * A writer of one encoding, loaded by name by Helper and made ready by open.
 */
public abstract class StreamWriter extends Writer {

    /**
     * Makes this writer write to the given stream and returns it.
     */
    public abstract Writer open(OutputStream aOut, String aEncoding)
    throws UnsupportedEncodingException;

    /**
     * @return the number of bytes that the chars aChars[aOffset..aOffset+aLength) encode to
     */
    public abstract int sizeOf(char[] aChars, int aOffset, int aLength);
}
