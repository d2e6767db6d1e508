/*
 * Converts between Calendar and the 15-byte ASCII time form YYYYMMDDTHHMMSS used by the time
 * header. makeBytes writes each field as decimal digits through appendInt, and
 * makeCalendar(byte[]) parses the same fixed offsets back through intFromBytes. makeCalendar(long)
 * builds a Calendar from milliseconds since the epoch.
 */
package com.galrara.javax.obex;

import java.util.Calendar;
import java.util.Date;

final class TimeHeaderUtils
{

    //========================================================================
    //                          PACKAGE SCOPED METHODS
    //========================================================================

    static void appendInt(byte[] aBytes, int aValue,
			      int aWidth, int aOffset)        
    {
	Integer v            = new Integer(aValue);
	String s             = v.toString();
	byte[] ba            = s.getBytes();
	// A single-digit value is padded with a leading '0', so 7 becomes "07"; longer values are
	// copied as they are, and only the first aWidth bytes are used, so 2024 at width 4 fills four
	// bytes.
	if(ba.length == 1)
	{
	    byte[] nba       = new byte[2];
	    System.arraycopy(ba, 0, nba, 1, 1);
	    nba[0]           = '0';
	    ba               = null;
	    ba               = nba;
			    
	}
	for(int ii = 0; ii < aWidth; ++ii)
	{
	    aBytes[aOffset + ii]  = ba[ii];
	}
    }


    static int intFromBytes(byte[] aBytes, int aOffset, int aWidth)
    {
	String s                 = new String(aBytes, aOffset, aWidth);
	// Integer.valueOf throws NumberFormatException if the slice holds anything but an optional
	// sign and digits.
	return Integer.valueOf(s).intValue();
    }

	
    static byte[] makeBytes(Calendar aTime)
    {
	// Layout: year 0-3, month 4-5, day 6-7, 'T' at 8, hour 9-10, minute 11-12, second 13-14.
	byte[] bytes             = new byte[MIN_LENGTH];
	int offset               = 0;
	// Example: 5 March 2024 at 09:07:03 is written as "20240305T090703".
	appendInt(bytes, aTime.get(Calendar.YEAR), 4, offset);
	offset                  += 4;
	// Calendar months are zero-based, ISO 8601 months start at 1
	appendInt(bytes, aTime.get(Calendar.MONTH) + 1, 2, offset);
	offset                  += 2;
	appendInt(bytes, aTime.get(Calendar.DAY_OF_MONTH), 2, offset);
	offset                  += 2;
	// The separator sits at index 8, and makeCalendar skips that same position.
	bytes[offset++]          = (byte) 'T';
	appendInt(bytes, aTime.get(Calendar.HOUR_OF_DAY), 2, offset);
	offset                  += 2;
	appendInt(bytes, aTime.get(Calendar.MINUTE), 2, offset);
	offset                  += 2;
	appendInt(bytes, aTime.get(Calendar.SECOND), 2, offset);

	return bytes;
    }



    static Calendar makeCalendar(long aLong)
    {
	// Date(long) takes milliseconds since the epoch, and the Calendar shows that instant in the
	// default time zone.
	Date d                   = new Date(aLong);
	Calendar cal             = Calendar.getInstance();
	cal.setTime(d);
	return cal;
    }


    static Calendar makeCalendar(byte[] aBytes)
    {
	// getInstance starts from the current time in the default zone, so fields not set below, such
	// as milliseconds, keep their current values.
	Calendar time            = Calendar.getInstance();
	int offset               = 0;
	time.set(Calendar.YEAR, intFromBytes(aBytes, offset, 4));
	offset                  += 4;
	// Subtracting 1 returns to Calendar's zero-based months, the reverse of the +1 in makeBytes.
	time.set(Calendar.MONTH, intFromBytes(aBytes, offset, 2) - 1);
	offset                  += 2;
	time.set(Calendar.DAY_OF_MONTH, intFromBytes(aBytes, offset, 2));
	offset                  += 2;
	// skip the 'T' separator
	offset++;
	time.set(Calendar.HOUR_OF_DAY, intFromBytes(aBytes, offset,  2));
	offset                  += 2;
	time.set(Calendar.MINUTE, intFromBytes(aBytes, offset, 2));
	offset                  += 2;
	time.set(Calendar.SECOND, intFromBytes(aBytes, offset, 2));
	return time;
    }


    //========================================================================
    //                          PRIVATE CONSTANTS
    //========================================================================

    private static final int MIN_LENGTH = 15;
}
