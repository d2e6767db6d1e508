/*
 * Static wrappers around native calls that read and set the device country code, universal time
 * offset and daylight-saving region. Offsets are given in hours and converted to seconds before
 * the native call. getTimeZone maps four country codes to short names, and any other code to
 * "Unknown".
 */
package com.galrara.midp.util;

public final class TimeZoneUtil {

	public static String getTimeZone() {
		switch (_getCountryCode()) {
			case 1:
				return "US";
			case 64:
				return "NZ";
			case 39:
				return "IT";
			case 44:
				return "UK";
			default:
		     return "Unknown";
		}
	}

	public static void setDaylightSaving (int aRegion) {
		_setDaylightSaving(aRegion);
	}

	public static void setTimeZone (int aCountryCode, int aUniversalTimeOffset) {
		// The offset is converted from hours to seconds, so 2 becomes 7200. Fractional-hour
		// offsets cannot be expressed.
		_setTimeZone(aCountryCode, aUniversalTimeOffset*60*60);
	}

	public static void setCountryCode (int aCountryCode) {
		_setCountryCode(aCountryCode);
	}

	public static void setUniversalTimeOffset (int aUniversalTimeOffset) {
		_setUniversalTimeOffset(aUniversalTimeOffset*60*60);
	}

	/**
	 * The regions are single distinct bits (1, 2, 4, 8), with 0 for none. They are passed
	 * unchanged to the native setter.
	 */
	public static final int DAYLIGHT_SAVING_REGION_EUROPE = 1;
	public static final int DAYLIGHT_SAVING_REGION_NORTH = 2;
	public static final int DAYLIGHT_SAVING_REGION_SOUTH = 4;
	public static final int DAYLIGHT_SAVING_REGION_HOME = 8;
	public static final int DAYLIGHT_SAVING_REGION_NONE = 0;


	// PRIVATE
	private static native void _setTimeZone (int aCountryCode, int aUniversalTimeOffset);
	private static native void _setUniversalTimeOffset (int aUniversalTimeOffset);
	private static native void _setCountryCode (int aCountryCode);
	private static native void _setDaylightSaving (int aRegion);
	private static native int _getCountryCode();

}
