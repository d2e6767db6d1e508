package com.sun.cldc.i18n;

import java.io.InputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;

/**
 * A reader of one encoding, loaded by name by Helper and made ready by open.
 */
public abstract class StreamReader extends Reader {

    /**
     * Makes this reader read from the given stream and returns it.
     */
    public abstract Reader open(InputStream aIn, String aEncoding)
    throws UnsupportedEncodingException;

    /**
     * @return the number of chars that the bytes aBytes[aOffset..aOffset+aLength) decode to
     */
    public abstract int sizeOf(byte[] aBytes, int aOffset, int aLength);
}
