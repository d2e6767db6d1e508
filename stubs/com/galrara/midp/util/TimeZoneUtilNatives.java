/*
 * Stand-in for the phone's time-zone settings of TimeZoneUtil: values kept in memory (the
 * JVM's default time zone is left alone). The country code starts from the default locale.
 */
package com.galrara.midp.util;

import java.util.Locale;
import java.util.TimeZone;

final class TimeZoneUtilNatives {
    private static int sCountryCode = countryCode(Locale.getDefault().getCountry());
    private static int sUniversalTimeOffset = TimeZone.getDefault().getRawOffset() / 1000;
    private static int sDaylightSaving = TimeZoneUtil.DAYLIGHT_SAVING_REGION_NONE;

    private static int countryCode(String aCountry) {
        switch (aCountry) {
        case "US":
            return 1;
        case "NZ":
            return 64;
        case "IT":
            return 39;
        case "GB":
            return 44;
        default:
            return 0;
        }
    }

    static synchronized void _setTimeZone(int aCountryCode, int aUniversalTimeOffset) {
        sCountryCode = aCountryCode;
        sUniversalTimeOffset = aUniversalTimeOffset;
    }

    static synchronized void _setUniversalTimeOffset(int aUniversalTimeOffset) {
        sUniversalTimeOffset = aUniversalTimeOffset;
    }

    static synchronized void _setCountryCode(int aCountryCode) {
        sCountryCode = aCountryCode;
    }

    static synchronized void _setDaylightSaving(int aRegion) {
        sDaylightSaving = aRegion;
    }

    static synchronized int _getCountryCode() {
        return sCountryCode;
    }
}
