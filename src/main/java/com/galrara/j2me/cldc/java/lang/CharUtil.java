/*
 * Concrete CharUtil that the base class instantiates by this exact class name through newInstance,
 * so it must stay public with a no-argument constructor. Each method forwards directly to the
 * static native method of the same name with an underscore prefix, so every result comes from
 * native code.
 */
package com.galrara.j2me.cldc.java.lang;

public final class CharUtil extends com.galrara.j2me.CharUtil {
	
	public boolean isLowerCase(final char aChar) {
		return _isLowerCase(aChar);
	}

	public boolean isUpperCase(final char aChar) {
		return _isUpperCase(aChar);
	}

	public boolean isDigit(final char aChar) {
		return _isDigit(aChar);
	}

	public char toLowerCase(final char aChar) {
		return _toLowerCase(aChar);
	}

	public char toUpperCase(final char aChar) {
		return _toUpperCase(aChar);
	}

	public int digit(final char aChar, final int aRadix) {
		return _digit(aChar, aRadix);
	}
	
	private static native boolean _isLowerCase(final char aChar);
	private static native boolean _isUpperCase(final char aChar);
	private static native boolean _isDigit(final char aChar);
	private static native char _toLowerCase(final char aChar);
	private static native char _toUpperCase(final char aChar);
	private static native int _digit(final char aChar, final int aRadix);

}
