/*
 * Base class for OBEX header values and the factory that builds them. The top two bits of an id
 * pick the encoding: 0x00 Unicode text, 0x40 byte sequence, 0x80 single byte, 0xC0 four bytes.
 * makeHeader applies that mapping to values supplied by callers and read applies it to incoming
 * bytes, with some ids getting dedicated subclasses. ensureValidHeader checks that a value's type
 * suits its id, and ensureHeaderID accepts only known or user-range ids.
 */
package com.galrara.javax.obex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

import javax.obex.HeaderSet;

abstract class Header {
    int iId;
    int iLength;
    Object iRawValue;

    protected static final int CONNECTION_ID_ID = 0xCB;
    protected static final int BODY_ID = 0x48;
    protected static final int END_BODY_ID = 0x49;
    protected static final int AUTH_CHALLENGE_ID = 0x4D;
    protected static final int AUTH_RESPONSE_ID = 0x4E;
    protected static final int USER_ID_BEGIN_RANGE = 0x30;
    protected static final int USER_ID_END_RANGE = 0x3F;
    protected static final int TYPE_BITS_MASK = 0xC0;

    abstract Object readValue(DataInput aInput) throws IOException;
    abstract void writeValue(DataOutput aOutput) throws IOException;

    /**
     * Both branches return iRawValue, which is null when nothing was set or read. Subclasses such
     * as the four-byte time header override this to convert the raw value.
     */
    protected Object getValue() {
        if (iRawValue != null) {
            return iRawValue;
        }
        else {
            return null;
        }
    }

    /**
     * Picks the subclass from the id's type bits and the Java type of aValue, and any mismatch
     * throws IllegalArgumentException. All four values of aID & 0xC0 are handled, so a returned
     * result is never null; e.g. 0xCB & 0xC0 = 0xC0 selects the four-byte branch.
     */
    static Header makeHeader(int aID, Object aValue) {
        Header result = null;
        DEBUG.printlnVerbose("+  Header.makeHeader");

        // Determine what kind of header we're making.
        switch (aID & TYPE_BITS_MASK) {
            case 0x00:
                // We are unicode
                DEBUG.printlnVerbose("+  Header.makeHeader UnicodeHeader");
                if (aValue instanceof String) {
                    // We have a matching type
                    result = new UnicodeHeader(aID, (String)aValue);
                }
                else {
                    // The user did not supply a matching type
                    throw new IllegalArgumentException();
                }
                break;

            case 0x40:
                DEBUG.printlnVerbose("+  Header.makeHeader ByteSequenceHeader");
                // The ISO 8601 time id takes a Calendar. Other byte-sequence ids accept a String,
                // stored as an ASCIIHeader, or a byte array.
                if (aID == HeaderSet.TIME_ISO_8601) {
                	DEBUG.printlnVerbose(" aHeaderID = TIME_ISO_8601");
                    if (aValue instanceof Calendar){
                        result = new TimeISO8601((Calendar)aValue);
                    }
                    else  {
                        throw new IllegalArgumentException();
                    }
                }

                else if (aValue instanceof String) {
                	DEBUG.printlnVerbose(" aHeaderID = ASCIIHeader");
                    result = new ASCIIHeader(aID, (String)aValue);
                }
                else if (aValue instanceof byte[]) {
					DEBUG.printlnVerbose(" aHeaderID = new ByteSequenceHeader");
                    result = new ByteSequenceHeader(aID, (byte[])aValue);
                }
                else {
                    DEBUG.println("make Header !(aValue instanceof byte[])");
                	throw new IllegalArgumentException();
                }
                break;

            case 0x80:
                // We are are a single byte header
                DEBUG.printlnVerbose("+  Header.makeHeader ByteHeader");

                if (aValue instanceof java.lang.Byte) {
                    // its a single bye header so create one
                    result = new ByteHeader(aID, (java.lang.Byte)aValue);
                }
                else {
                    throw new IllegalArgumentException();
                }
                break;

            case 0xC0:
                // We are a 4 byte header
                DEBUG.printlnVerbose("+  Header.makeHeader FourByteHeader");
                // ID 0xC4 requires a Calendar and stores its time in seconds since the epoch.
                if (aID == HeaderSet.TIME_4_BYTE) {
                    // We need a calendar for the time header
                    if (aValue instanceof Calendar) {
                        // Milliseconds are cut to whole seconds, e.g. 1500 ms becomes 1.
                        Date dateValue = ((Calendar)aValue).getTime();
                        Long longValue = new Long(dateValue.getTime() / 1000);
                        result = new FourByteTimeHeader(aID, longValue);
                    }
                    else {
                        throw new IllegalArgumentException();
                    }
                }
                else if (aValue instanceof Long) {
                    Long longValue = (Long) aValue;
                    // Only values that fit an unsigned 32-bit field are accepted.
                    if (longValue >= 00 && longValue <= 0xFFFFFFFFL) {
                        result = new FourByteHeader(aID, longValue);
                    }
                    else {
                        throw new IllegalArgumentException();
                    }
                }
                else {
                    throw new IllegalArgumentException();
                }
            break;
        }   // end switch()
        DEBUG.printlnVerbose("+  Header.makeHeader");
        return result;
    }


    /**read the header from the stream
     */
    static Header read(DataInput aInput) throws IOException {
        DEBUG.printlnVerbose("+  Header.read: ");
        Header result = null;
        // The id byte selects the subclass, which then reads its own value bytes; what it returns
        // becomes iRawValue.
        int id = aInput.readUnsignedByte();

        DEBUG.printlnVerbose("+  Header.read: " + "id: " + id + " id & TYPE_BITS_MASK : " + (id & TYPE_BITS_MASK));

        switch(id & TYPE_BITS_MASK) {
            case 0x00:
                // we have a Unicode header
                DEBUG.printlnVerbose("+  Header.read: UnicodeHeader ");
                result = new UnicodeHeader(id);
                break;
            case 0x40:{
                // we have a sequence of bytes
                DEBUG.printlnVerbose("+  Header.read: ByteSequenceHeader ");
                // Within byte sequences, the authentication challenge and response, the type
                // header and the ISO 8601 time get dedicated classes, and any other id stays a
                // plain byte sequence.
                switch(id) {
                    case AUTH_CHALLENGE_ID: {
                        DEBUG.printlnVerbose("+  Header.read: AUTH_CHALLENGE_ID");
                        result = new AuthenticationChallenge();
                        break;
                    }
                    case AUTH_RESPONSE_ID: {
                        DEBUG.printlnVerbose("+  Header.read: AUTH_RESPONSE_ID");
                        result = new AuthenticationResponse();
                        break;
                    }
                    case HeaderSet.TYPE:
                    {
                        DEBUG.printlnVerbose("+  Header.read: ASCIIHeader");
                        result = new ASCIIHeader(id);
                        break;
                    }
                    case HeaderSet.TIME_ISO_8601:
                    {
                        DEBUG.printlnVerbose("+  Header.read: TIME_ISO_8601");
                        result = new TimeISO8601();
                        break;
                    }
                    default:
                    {
                        DEBUG.printlnVerbose("+  Header.read: new ByteSequenceHeader");
                        result = new ByteSequenceHeader(id);
                        break;
                    }
                }
            }break;
            case 0x80:
            {
                DEBUG.printlnVerbose("+  Header.read: ByteHeader ");
                result = new ByteHeader(id);
            }break;

            case 0xC0:
            {
                DEBUG.printlnVerbose("+  Header.read: FourByteHeader ");
                // The four-byte time id gets the subclass that reports its value as a Calendar.
                result = (id == HeaderSet.TIME_4_BYTE) ? new FourByteTimeHeader(id) : new FourByteHeader(id);
            }break;
        }
        // result is set for every id, since the switch covers all four values of id & 0xC0.
        result.iRawValue = result.readValue(aInput);
        DEBUG.printlnVerbose("- Header.read");
        return result;
    }

    Header(int aID) {
        this(aID, 0);
    }

    Header(int aID, int aLength) {
        this(aID, aLength, null);
    }

    Header(int aID, int aLength, Object aValue) {
        iId = aID;
        iLength = aLength;
        iRawValue = aValue;
    }

    final int getLength() {
        return iLength;
    }

    /**
     * The id byte always comes first; the value encoding, including any length field, is left to
     * writeValue.
     */
    final void write(DataOutput aOutput) throws IOException {
        DEBUG.println("+ Header Write iId: " + iId);
        aOutput.writeByte(iId);
        writeValue(aOutput);
        DEBUG.println("- Header Write : ");
    }

    /**
     * Text ids need a String, time ids a Calendar, the listed byte ids a byte[], and count and
     * length a Long from 0 to 0xFFFFFFFF. A null value passes unchecked, and ids that are neither
     * listed nor in 0x70 to 0x7F accept any value.
     */
    static void ensureValidHeader(int aID, Object aValue) throws IllegalArgumentException {
        DEBUG.println("ensureValidHeader +");
        if (aValue == null) {
            return;
        }

        // We'll switch a range of headers that have specific type requirements.
        switch (aID) {
            case HeaderSet.NAME:
            case HeaderSet.DESCRIPTION:
            case HeaderSet.TYPE:
            {
                if (aValue instanceof String) {
                    break;
                }
                else {
                    throw new IllegalArgumentException();
                }
            }

            case HeaderSet.TIME_4_BYTE:
            case HeaderSet.TIME_ISO_8601:
            {
                if (aValue instanceof Calendar) {
                    break;
                }
                else {
                    throw new IllegalArgumentException();
                }
            }

            case HeaderSet.TARGET:
            case HeaderSet.HTTP:
            case HeaderSet.WHO:
            case HeaderSet.APPLICATION_PARAMETER:
            case HeaderSet.OBJECT_CLASS: {

                if (aValue instanceof byte[]) {
                    break;
                }
                else {
                    throw new IllegalArgumentException();
                }
            }

            case HeaderSet.COUNT:
            case HeaderSet.LENGTH:
            {
                if (aValue instanceof Long) {
                    if (((Long)aValue).longValue() < 0 ||
                        ((Long)aValue).longValue() > 0xFFFFFFFFL) {
                        throw new IllegalArgumentException();
                    }
                    break;
                }
                else {
                    throw new IllegalArgumentException();
                }
            }
        }       //end switch

        // Ids from 0x70 to 0x7F must hold byte arrays.
        if (aID >= 0x70 && aID <= 0x7F) {
            // User defined byte sequence headers must be byte[]
            if (!(aValue instanceof byte[])) {
                throw new IllegalArgumentException();
            }
        }
        DEBUG.println("- ensureValidHeader");
    }

    /**
     * Returns aID unchanged if it is a known header id or a user-defined one, and otherwise throws
     * IllegalArgumentException.
     */
    static int ensureHeaderID(int aID) {
        switch (aID) {
            // Unicode
            case HeaderSet.NAME:
            case HeaderSet.DESCRIPTION:
            case HeaderSet.TYPE:
            {
                return aID;
            }

            // Byte sequence
            case HeaderSet.TARGET:
            case HeaderSet.HTTP:
            case BODY_ID:
            case END_BODY_ID:
            case HeaderSet.WHO:
            case HeaderSet.APPLICATION_PARAMETER:
            case AUTH_CHALLENGE_ID:
            case AUTH_RESPONSE_ID:
            case HeaderSet.OBJECT_CLASS:
            case HeaderSet.TIME_ISO_8601:

            // Byte
            // Note: no byte ids apply.

            // 4 byte
            case HeaderSet.COUNT:
            case HeaderSet.LENGTH:
            case HeaderSet.TIME_4_BYTE:
            case CONNECTION_ID_ID:
            {
                return aID;
            }
            default:
            {   // If you have a user defined header id we need to check its range
                // Clearing the two type bits leaves the low six, and user ids are those from 0x30
                // to 0x3F under any type. For example, 0x70 & 0x3F = 0x30 and 0xF5 & 0x3F = 0x35
                // both pass, while 0x2F fails.
                int test = (aID & ~TYPE_BITS_MASK); // mask off the id type

                if (test >= USER_ID_BEGIN_RANGE && test <= USER_ID_END_RANGE) {
                    return aID;
                }
            }
        }   // end switch()

        throw new IllegalArgumentException();
    }
}
