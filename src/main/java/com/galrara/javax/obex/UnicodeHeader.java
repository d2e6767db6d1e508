/*
 * Provides a header whose string value is sent as a two-byte length, then two-byte chars, then a
 * two-byte zero terminator. The length counts the three bytes of id and length, the chars and the
 * terminator. readValue derives the char count from that length, and writeValue emits the length,
 * chars and terminator in the same order.
 */
package com.galrara.javax.obex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

final class UnicodeHeader
    extends Header
{

    //========================================================================
    //                       CONSTRUCTORS                                    
    //========================================================================

    UnicodeHeader(int aId)
    {
	super(aId);
    }

    
    UnicodeHeader(int aId, String aString)
    {
	super(aId, length(aString), aString);
	iStringValue         = aString;
    }


    //========================================================================
    //                           IMPLEMENTATION OF Header
    //========================================================================

    Object readValue(DataInput aInput) throws IOException
    {
	iLength              = aInput.readUnsignedShort();
	// The minimum of 5 is the three-byte prefix plus the terminator, which is an empty string;
	// anything smaller would give a negative char count.
	if(iLength < 5)
	    throw new IOException("Invalid header length: " + iLength);
	// Example: a length of 11 gives (11 - 3) / 2 - 1 = 3 chars; an odd byte count loses its last
	// byte to integer division.
	int stringLength     = (iLength - 3) / 2 - 1;
	StringBuffer buffer  = new StringBuffer(stringLength);
	for(int ii = 0; ii < stringLength; ii++)
	{
	    // DataInput.readChar reads two bytes, high byte first, per char.
	    buffer.append(aInput.readChar());
	}
	aInput.readUnsignedShort();   // read the string's null terminator.
	iStringValue         = buffer.toString();
	return iStringValue;
    }
    void writeValue(DataOutput aOutput)     throws IOException
    {
	// Only the low 16 bits of iLength are written, matching the unsigned short that readValue
	// reads.
	aOutput.writeShort((short)iLength);
	int stringLength    = iStringValue.length();
	for(int ii = 0; ii < stringLength; ++ii)
	{
	    aOutput.writeShort(iStringValue.charAt(ii));
	}
	aOutput.writeShort(0);
    }


    //========================================================================
    //                            PRIVATE STATIC HELPER METHODS
    //========================================================================

    // header id and length bytes, two bytes per char, null terminator
    private static int length(String aString)
    {
	// Example: "abc" gives 3 + 6 + 2 = 11, which readValue decodes back to 3 chars.
	return 3 + 2 * aString.length() +  2;
    }


    //========================================================================
    //                        INTERNAL DATA MEMBERS
    //========================================================================

    protected String iStringValue;



    //========================================================================
    //                           INTERNAL CONSTANTS   
    //========================================================================

    final static int TYPE_BITS = 0x00;
}
