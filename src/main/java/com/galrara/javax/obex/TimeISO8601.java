/*
 * Provides a time header whose value is a Calendar. Built from a Calendar, it stores the bytes
 * from TimeHeaderUtils.makeBytes and keeps that Calendar. Read from input, it parses the raw byte
 * sequence into a Calendar. getValue uses the kept Calendar when there is one and otherwise parses
 * iBytes.
 */
package com.galrara.javax.obex;

import java.io.DataInput;
import java.io.IOException;
import java.util.Calendar;

import javax.obex.HeaderSet;

final class TimeISO8601
    extends ByteSequenceHeader
{

    //========================================================================
    //                             PACKAGE SCOPE CONSTRUCTORS
    //========================================================================

    // 68: ISO 8601 time header
    TimeISO8601(Calendar aTime)
    {
	super(HeaderSet.TIME_ISO_8601, TimeHeaderUtils.makeBytes(aTime));
	iCalendar                = aTime;
    }


    /**
     * Used for headers that readValue will fill from input, so iCalendar stays null.
     */
    TimeISO8601()
    {
	super(HeaderSet.TIME_ISO_8601);
    }


    //========================================================================
    //                          PACKAGE SCOPE METHODS
    //========================================================================

    Object readValue(DataInput aInput) throws IOException
    {
	// The byte sequence read by the parent is parsed and returned, but it is not stored in
	// iCalendar.
	return TimeHeaderUtils.makeCalendar((byte[])super.readValue(aInput));
    }

    //========================================================================
    //                            PROTECTED METHODS
    //========================================================================

    protected Object getValue()
    {
	// A Calendar passed to the constructor is returned as it was given, not rebuilt from the
	// bytes.
	if(iCalendar != null)
	    return iCalendar;
	return TimeHeaderUtils.makeCalendar(iBytes);
    }


    //========================================================================
    //                            INSTANCE DATA MEMBERS
    //========================================================================

    Calendar iCalendar               = null;
}
