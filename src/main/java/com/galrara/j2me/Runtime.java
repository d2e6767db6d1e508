/*
 * Platform services reached through the profile: charset conversion between byte and char arrays,
 * charset readers and writers over streams, the system output stream, system property lookup and
 * handling of a thread's uncaught exception.
 */
package com.galrara.j2me;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public interface Runtime {
	
	char[] byteToCharArray(final byte[] aBytes, final int aStartOffset, final int aLength, final String aCharset);
	byte[] charToByteArray(final char[] aChars, final int aStartOffset, final int aLength, final String aCharset);
	Reader getReader(final String aCharset, final InputStream aInputStream);
	Writer getWriter(final String aCharset, final OutputStream aOutputStream);
	OutputStream getSystemOutput();
	String getSystemProperty(final String aPropertyName);
	void uncaughtException(final Thread aThread, final Throwable aException);

}
