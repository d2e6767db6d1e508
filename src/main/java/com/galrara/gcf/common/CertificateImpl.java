package com.galrara.gcf.common;

import javax.microedition.pki.Certificate;

/**
 * Implements the {@link Certificate} interface.
 */
public final class CertificateImpl implements Certificate {
	/**
	 * The CERT_* string indices do not match the positions the getters read; the getters use
	 * indices 3 to 8 directly.
	 */
	private static final int CERT_SUBJECT=0;
	private static final int CERT_ISSUER=1;
	private static final int CERT_TYPE=2;
	private static final int CERT_VERSION=3;
	private static final int CERT_SIGALGNAME=4;
	private static final int CERT_SERIALNUMBER=5;

	private static final int CERT_NOT_BEFORE=0;
	private static final int CERT_NOT_AFTER=1;

	// String array holds subject, issuer, type, version, signature algorithm
	// and serial number from index 3 on
	String[] iStringArray;
	// Long array holds the validity period (not before, not after)
	long[] iLongArray;
	
	// Constructor
	public CertificateImpl(String[] aStringArray, long[] aLongArray)
		{
		// The arrays are stored as given, not copied. The string array needs at least 9 entries
		// and the long array at least 2.
		iStringArray = aStringArray;
		iLongArray = aLongArray;
		}
	
	// Inherited from Certificate
	public String getSubject() {
		return iStringArray[3];
	}

	// Inherited from Certificate
	public String getIssuer() {
		return iStringArray[4];
	}

	// Inherited from Certificate
	public String getType() {
		return iStringArray[5];
	}

	// Inherited from Certificate
	public String getVersion() {
		return iStringArray[6];
	}

	// Inherited from Certificate
	public String getSigAlgName() {
		return iStringArray[7];
	}

	// Inherited from Certificate
	public String getSerialNumber() {
		return iStringArray[8];
	}

	// Inherited from Certificate
	public long getNotBefore() {
		// Both validity values come from the long array, at index 0 for not-before and index 1 for
		// not-after.
		return iLongArray[CERT_NOT_BEFORE];
	}

	// Inherited from Certificate
	public long getNotAfter() {
		return iLongArray[CERT_NOT_AFTER];
	}

};
