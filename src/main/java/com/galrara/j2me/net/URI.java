/*
 * Validates a URI string at construction and stores its parts, throwing IllegalArgumentException
 * at the first invalid character or empty required part. Parsing splits off the fragment, then the
 * scheme; hierarchical forms then yield the query, authority (user info, host, port) and path.
 * Each check runs through an ensure helper that ends in ensureChar's two 64-bit character masks.
 * The input string is kept for toString, and the decoded scheme-specific part is computed on first
 * request and cached.
 */
package com.galrara.j2me.net;

public final class URI {
	private String iURI;
	private boolean iAbsolute;
	private String iScheme;
	private String iRawSchemeSpecificPart;
	private String iSchemeSpecificPart;
	private String iRawUserInfo;
	private String iHost;
	private String iRawPort;
	private String iRawPath;
	private String iRawQuery;
	private String iRawFragment;

	public URI(final String aURIString) {
		this(aURIString, true);
	}

	/**
	 * A false aStrict relaxes only authority checks: an empty authority or host is accepted, and
	 * an unbracketed host and its port are not validated.
	 */
	public URI(final String aURIString, final boolean aStrict) {
		if ((aURIString == null) || (0 == aURIString.length())) {
			throw new IllegalArgumentException(aURIString);
		}
		parse(aURIString, aStrict);
		iURI = aURIString;
	}

	public String getScheme() {
		return iScheme;
	}

	public String getSchemeSpecificPart() {
		// Decodes %XX escapes on the first call and caches the result; stays null for a URI
		// without a scheme, because the raw part is set only when a colon was found.
		if ((iSchemeSpecificPart == null) && (iRawSchemeSpecificPart != null)) {
			iSchemeSpecificPart = expand(iRawSchemeSpecificPart);
		}
		return iSchemeSpecificPart;
	}

	public String getHost() {
		return iHost;
	}

	public String getRawPort() {
		return iRawPort;
	}

	public String toString() {
		return iURI;
	}
	
	private void parse(final String aURIString, boolean aStrict) {
		String tmpStr = aURIString;
		int tmpIndex;
		// Fragment
		tmpIndex = tmpStr.lastIndexOf('#');
		// The fragment is the text after the last '#'; ensureRest rejects an empty remainder, so
		// "#x" alone throws, while "x#" gives an empty fragment that passes ensureStarUric.
		if (tmpIndex != -1) {
			iRawFragment = tmpStr.substring(tmpIndex + 1);
			tmpStr = ensureRest(tmpStr, 0, tmpIndex);
			// fragment must be 'star-uric'
			ensureStarUric(iRawFragment);
		}
		// Scheme and scheme-specific-part
		tmpIndex = tmpStr.indexOf(':');
		// The scheme ends at the first ':'; "http:" throws because the rest is empty, and
		// "mailto:a@b" gives scheme "mailto" and raw part "a@b", which is opaque because it does
		// not start with '/'.
		if (tmpIndex != -1) {
			iScheme = tmpStr.substring(0, tmpIndex);
			tmpStr = ensureRest(tmpStr, tmpIndex + 1);
			ensureScheme(iScheme, 0, tmpIndex);
			iRawSchemeSpecificPart = tmpStr;
			iAbsolute = true;
		}
		// Determine if hierarchical or opaque
		if (!iAbsolute || (tmpStr.charAt(0) == '/')) {
			// Query
			tmpIndex = tmpStr.indexOf('?');
			// Only hierarchical forms, meaning relative ones or those whose rest starts with '/',
			// reach here; the query is the text after the first '?' and must not leave an empty
			// remainder before it.
			if (tmpIndex != -1) {
				iRawQuery = tmpStr.substring(tmpIndex + 1);
				tmpStr = ensureRest(tmpStr, 0, tmpIndex);
				ensureStarUric(iRawQuery);
			}
			// Authority
			if (charAt(tmpStr, tmpStr.length(), 0) == '/') {
				// Two leading slashes start an authority, while a single slash means an absolute
				// path with no authority.
				if ((tmpStr.length() > 1) && (tmpStr.charAt(1) == '/')) { 
					tmpStr = tmpStr.substring(2);
					if (tmpStr.length() == 0) {
						// Non-strict parsing accepts an empty authority, as in file:// URIs
						if (aStrict) {
							parseError();
						}
						else {
							// In non-strict mode nothing after "//" is parsed, so host and port
							// stay null.
							return;
						}
					}
					String authority = tmpStr;
					tmpIndex = tmpStr.indexOf('/');
					// The authority ends at the first '/'; with none, tmpStr becomes null so no
					// path is checked.
					if (tmpIndex != -1) {
						authority = tmpStr.substring(0, tmpIndex);
						tmpStr = tmpStr.substring(tmpIndex);
					}
					else {
						tmpStr = null;
					}
					String hostport = authority;
					tmpIndex = authority.indexOf('@');
					// User info is everything before the first '@'; "user@host:80" gives user info
					// "user" and hostport "host:80".
					if (tmpIndex != -1) {
						iRawUserInfo = authority.substring(0, tmpIndex);
						hostport = authority.substring(tmpIndex + 1);
					}
					if (hostport.length() == 0) {
						iHost = hostport;
						// Non-strict parsing accepts an empty host, as in file:// URIs
						if (aStrict) {
							parseError();
						}
					}
					else if (hostport.charAt(0) == '[') {
						// A bracketed host must be non-empty and end the string or be followed by
						// ':'. For example, "[::1]:8080" finds ']' at 4, so the host is "::1" and
						// the port is "8080". "[]" fails, and a bracketed host and its port skip
						// ensureHost and ensurePort.
						tmpIndex = hostport.indexOf(']');
						if ((tmpIndex != -1) && (tmpIndex != 1)) {
							if (tmpIndex == hostport.length() - 1) {
								iHost = hostport.substring(1, tmpIndex);
							}
							else if (hostport.charAt(tmpIndex + 1) == ':') {
								iHost = hostport.substring(1, tmpIndex);
								iRawPort = hostport.substring(tmpIndex + 2);
							}
							else {
								parseError();
							}
						}
						else {
							parseError();
						}
					}
					else {
						// Splits at the first ':'; "host:80" gives host "host" and raw port "80",
						// and "host:" gives an empty port, which ensurePort accepts.
						tmpIndex = hostport.indexOf(':');
						if (tmpIndex != -1) {
							iHost = hostport.substring(0, tmpIndex);
							iRawPort = hostport.substring(tmpIndex + 1);
						}
						else {
							iHost = hostport;
						}
						if (aStrict) {
							ensureHost(iHost);
							ensurePort(iRawPort);
						}
					}
					// Path
					if (tmpStr != null) {
						ensureAbsPath(tmpStr, 0);
					}
				}
				else {
					// Absolute path
					ensureAbsPath(tmpStr, 0);
					// A path with a single leading slash and no authority, such as "/a/b", is
					// validated whole and stored as the raw path.
					iRawPath = tmpStr;
				}
			}
			else {
				// Path
				iRawPath = tmpStr;
				// A relative path must start with a non-empty segment. For example, "a/b" checks
				// "a" with ensureRelSegment and then "/b" with ensureAbsPath.
				tmpIndex = tmpStr.indexOf('/');
				if (tmpIndex == -1) {
					ensureRelSegment(tmpStr, 0, tmpStr.length());
				}
				else {
					ensureRelSegment(tmpStr, 0, tmpIndex);
					ensureAbsPath(tmpStr, tmpIndex);
				}
			}
		}
		else {
			// Opaque part
			ensureStarUric(iRawSchemeSpecificPart);
		}
	}

	/**
	 * The first character must pass ensureAlpha and the rest must pass the trailer masks. An empty
	 * scheme, as in ":x", fails in charAt because aIndex equals aEnd.
	 */
	private static void ensureScheme(final String aString, int aIndex, final int aEnd) {
		// Parse alpha
		ensureAlpha(charAt(aString, aEnd, aIndex++));
		// Parse trailer
		while (aIndex < aEnd) {
			ensureChar(
				aString.charAt(aIndex++), 
				0x03ff680000000000L, 
				0x07fffffe07fffffeL);
		}
	}

	private static void ensureHost(final String aHost) {
		// Host names are not validated
	}

	/**
	 * A null port (none given) or an empty one passes, and each character otherwise must match the
	 * digit mask.
	 */
	private static void ensurePort(final String aRawPort) {
		// Parse digits
		for (int i = 0, l = (aRawPort != null ? aRawPort.length() : 0); i < l; i++) {
			ensureChar(aRawPort.charAt(i), 0x03ff000000000000L, 0x0000000000000000L);
		}
	}

	/**
	 * An empty segment is rejected. After '%', the two characters must pass ensureHex, and charAt
	 * bounds them by aEnd so an escape cannot run past the segment.
	 */
	private void ensureRelSegment(final String aString, int aIndex, final int aEnd) {
		if (aIndex >= aEnd) {
			parseError();
		}
		// parse the characters of a relative segment
		while (aIndex < aEnd) {
			char tmpChar = aString.charAt(aIndex++);
			if (tmpChar == '%') {
				ensureHex(charAt(aString, aEnd, aIndex++));
				ensureHex(charAt(aString, aEnd, aIndex++));
			}
			else {
				ensureChar(tmpChar, 0x2bff7fd200000000L, 0x47fffffe87ffffffL);
			}
		}
	}

	/**
	 * A two-state scan. State 0 is inside a segment; ';' switches to state 1 for parameters until
	 * the next '/'. Any other character is consumed through ensurePchar. In state 1 a further ';'
	 * is checked as a pchar.
	 */
	private static void ensureAbsPath(final String aString, int aIndex) {
		char tmpChar;
		final int l = aString.length();
		int tmpState = 0;
		if (aString.charAt(aIndex) != '/') {
			parseError();
		}
		for (int i = aIndex + 1; i < l; i++) {
			tmpChar = aString.charAt(i);
			switch (tmpState) {
				case 0:
					if (tmpChar == '/') {
						continue;
					}
					if (tmpChar == ';') {
						tmpState = 1;
						continue;
					}
					// ensurePchar returns the index after the consumed character or escape, and 1
					// is subtracted because the loop increments i. For example, "%20" at i=3
					// returns 6, so i becomes 5, then 6.
					i = ensurePchar(aString, i, l) - 1;
					break;
				case 1:
					if (tmpChar == '/') {
						tmpState = 0;
						continue;
					}
					i = ensurePchar(aString, i, l) - 1;
					break;
			}

		}
	}
	
	/**
	 * Consumes one character or a three-character %XX escape starting at aIndex and returns the
	 * next index; an escape cut off by aEnd fails in charAt.
	 */
	private static int ensurePchar(final String aString, int aIndex, final int aEnd) {
		char tmpChar = charAt(aString, aEnd, aIndex++);
		if (tmpChar == '%') {
			ensureHex(charAt(aString, aEnd, aIndex++));
			ensureHex(charAt(aString, aEnd, aIndex++));
		}
		else {
			ensureChar(tmpChar, 0x27ff7fd200000000L, 0x47fffffe87ffffffL);
		}
		return aIndex;
	}

	/**
	 * An empty string passes. Both escape characters are read with pre-increment, so the loop
	 * resumes after the escape.
	 */
	private static void ensureStarUric(final String aString) {
		char tmpChar;
		final int l = aString.length();
		for (int i = 0; i < l; i++) {
			tmpChar = aString.charAt(i);
			if (tmpChar == '%') {
				ensureHex(charAt(aString, l, ++i));
				ensureHex(charAt(aString, l, ++i));
			}
			else {
				ensureChar(tmpChar, 0xafffffd200000000L, 0x47fffffe87ffffffL);
			}
		}
	}

	private static void ensureAlpha(final int aChar) {
		ensureChar(aChar, 0x0000000000000000L, 0x07fffffe07fffffeL);
	}

	private static void ensureHex(final int aChar) {
		ensureChar(aChar, 0x03ff000000000000L, 0x7e0000007eL);
	}

	private static void ensureChar(final int aChar, final long aLowMask, final long aHighMask) {
		// For a character below 64, the test reads bit aChar of aLowMask. Otherwise it reads bit
		// aChar-64 of aHighMask. For example, '0' (48) tests bit 48 of aLowMask, and 'a' (97) tests bit
		// 33 of aHighMask. A character from 128 up is never valid.
		if (aChar >= 128 || (aChar < 64 ? (aLowMask & (0x0000000000000001L << aChar)) : (aHighMask & (0x0000000000000001L << (aChar - 64)))) == 0) {
			throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Both overloads return the substring and throw if it is empty, which rejects URIs with
	 * nothing before or after a delimiter.
	 */
	private static String ensureRest(final String aRest, final int aStart) {
		String tmpStr = aRest.substring(aStart);
		if (tmpStr.length() == 0) {
			throw new IllegalArgumentException();
		}
		return tmpStr;
	}

	private static String ensureRest(final String aRest, final int aStart, final int aEnd) {
		String tmpStr = aRest.substring(aStart, aEnd);
		if (tmpStr.length() == 0) {
			throw new IllegalArgumentException();
		}
		return tmpStr;
	}

	/**
	 * Decodes %XX with Character.digit, so "a%20b" becomes "a b". A '%' within the last two
	 * characters is copied literally. When nothing was decoded, the input instance itself is
	 * returned.
	 */
	private static String expand(final String aRawString) {
		int tmpLength = aRawString != null ? aRawString.length() : 0;
		if (tmpLength == 0) {
			return aRawString;
		}
		StringBuffer tmpStringBuffer = new StringBuffer();
		boolean tmpExpanded = false;
		for (int i = 0; i < tmpLength; i++) {
			char tmpChar = aRawString.charAt(i);
			if (tmpChar == '%' && i + 2 < tmpLength) {
				tmpChar = (char) (Character.digit(aRawString.charAt(++i), 16) * 16 + Character.digit(aRawString.charAt(++i), 16));
				tmpExpanded = true;
			}
			tmpStringBuffer.append(tmpChar);
		}
		return tmpExpanded ? tmpStringBuffer.toString() : aRawString;
	}

	/**
	 * Returns the character at {@code aIndex} string.
	 * If {@code aIndex} is greater or equal to {@code aLength},
	 * it signals a syntax error.
	 *
	 * @param aString The string the character is in.
	 * @param aLength The length of the string.
	 * @param aIndex The index of the character.
	 */
	private static char charAt(final String aString, final int aLength, final int aIndex) {
		// Callers pass a segment end as aLength, which may be below the string length, so reads
		// past that end become parse errors.
		if (aIndex >= aLength) {
			parseError();
		}
		return aString.charAt(aIndex);
	}
	
	/**
	 * Parse failures here throw IllegalArgumentException without a message, unlike the
	 * constructor's null or empty check.
	 */
	private static void parseError() {
		throw new IllegalArgumentException();
	}

}
