/*
 * Abstract character classification and case mapping with one shared INSTANCE, which is created
 * reflectively when the class loads, from the CLDC subclass named in the string. If loading or
 * instantiation throws anything, INSTANCE stays null.
 */
package com.galrara.j2me;

public abstract class CharUtil {

	public static final CharUtil INSTANCE;

	static {
		CharUtil instance = null;
		try {
			instance = (CharUtil) Class.forName("com.galrara.j2me.cldc.java.lang.CharUtil").newInstance();
		}
		catch (Throwable ignored) {}
		INSTANCE = instance;
	}
	
	public abstract boolean isLowerCase(final char aChar);
	public abstract boolean isUpperCase(final char aChar);
	public abstract boolean isDigit(final char aChar);
	public abstract char toLowerCase(final char aChar);
	public abstract char toUpperCase(final char aChar);
	public abstract int digit(final char aChar, final int aRadix);

}
