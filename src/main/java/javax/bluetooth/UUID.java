package javax.bluetooth;

/**
* A universally unique identifier (UUID) of the Service Discovery protocol: a 128-bit value.
* A 16-bit or 32-bit short UUID stands for that value put into the Bluetooth base UUID
* 00000000-0000-1000-8000-00805F9B34FB.
*/
public class UUID
{
	private static final long BASE_HIGH = 0x0000000000001000L;
	private static final long BASE_LOW = 0x800000805F9B34FBL;
	private static final long MAX_SHORT = 0xFFFFFFFFL;
	private static final int SHORT_DIGITS = 8;
	private static final int DIGITS = 32;
	private static final int SIZE_16_BYTES = 16;

	/**
	 * The upper and the lower 64 bits of the value.
	 */
	private long iHigh;
	private long iLow;

	/**
	* Creates a UUID from a 16-bit or 32-bit short UUID.
	*
	* @exception IllegalArgumentException if aValue is negative or larger than 0xFFFFFFFF
	*/
	public UUID(long aValue)
	{
		if (aValue < 0 || aValue > MAX_SHORT)
			throw new IllegalArgumentException();
		iHigh = BASE_HIGH | (aValue << 32);
		iLow = BASE_LOW;
	}

	/**
	* Creates a UUID from its hexadecimal digits: 1 to 8 of a short UUID, or 1 to 32 of a
	* 128-bit one.
	*
	* @exception NullPointerException if aValue is null
	* @exception IllegalArgumentException if aValue is empty or too long
	* @exception NumberFormatException if aValue holds a character that is not a hex digit
	*/
	public UUID(String aValue, boolean aShortUUID)
	{
		int length = aValue.length();
		if (length == 0 || length > (aShortUUID ? SHORT_DIGITS : DIGITS))
			throw new IllegalArgumentException();
		for (int i = 0; i < length; i++)
		{
			int digit = Character.digit(aValue.charAt(i), 16);
			if (digit < 0)
				throw new NumberFormatException(aValue);
			iHigh = (iHigh << 4) | (iLow >>> 60);
			iLow = (iLow << 4) | digit;
		}
		if (aShortUUID)
		{
			iHigh = BASE_HIGH | (iLow << 32);
			iLow = BASE_LOW;
		}
	}

	// The 16 bytes of the value, most significant first, as a native data element holds it.
	UUID(byte[] aBytes)
	{
		for (int i = 0; i < SIZE_16_BYTES; i++)
		{
			iHigh = (iHigh << 8) | (iLow >>> 56);
			iLow = (iLow << 8) | (aBytes[i] & 0xFF);
		}
	}

	/**
	* The 128-bit value in hexadecimal digits 0 to 9 and A to F, without leading zeros.
	*/
	public String toString()
	{
		String low = Long.toHexString(iLow);
		String text;
		if (iHigh == 0)
		{
			text = low;
		}
		else
		{
			text = Long.toHexString(iHigh) + "0000000000000000".substring(low.length()) + low;
		}
		return text.toUpperCase();
	}

	public boolean equals(Object aValue)
	{
		if (!(aValue instanceof UUID))
			return false;
		UUID other = (UUID) aValue;
		return iHigh == other.iHigh && iLow == other.iLow;
	}

	public int hashCode()
	{
		return (int) (iHigh ^ (iHigh >>> 32) ^ iLow ^ (iLow >>> 32));
	}
}
