/*
 * Models a SETPATH request packet, which carries two single-byte fields (flags and constants)
 * between the opcode and length prefix and the headers. The first constructor builds an outgoing
 * request from backup and create flags, and the second makes an empty packet for read to fill.
 * Flag bit 0 set means back up, and bit 1 set means do not create; read decodes these into the
 * booleans returned by backup and create, and write emits the packet byte for byte.
 */
package com.galrara.javax.obex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

final class SetPathRequest
    extends Request
{

    //========================================================================
    //                             PUBLIC METHODS
    //========================================================================

    public boolean backup()
    {
	return iBackup;
    }


    public boolean create()
    {
	return iCreate;
    }


    //========================================================================
    //                        PACKAGE SCOPE CONSTRUCTORS
    //========================================================================

    SetPathRequest(int aMaxLength,
			  boolean aBackupFlag, boolean aCreateFlag,
			  Header aConnectionIdHeader,
			  RequestHeaders aHeaders)
        throws IOException
    {
	super(aMaxLength, OBEXConnection.SET_PATH, aConnectionIdHeader, aHeaders);
	// Example: backup true and create false give iFlags = 1 | 2 = 3; backup false and create true
	// leave iFlags at 0.
	iFlags             |= aBackupFlag ? 1 : 0;
	// a cleared bit means the folder may be created
	iFlags             |= aCreateFlag ? 0 : 2;
    }


    /**
     * Leaves the flags, constants and headers unset so that read can fill them from incoming
     * bytes.
     */
    SetPathRequest(int aMaxLength, int aOperation)
    {
	super(aMaxLength, aOperation);
    }


    //========================================================================
    //                          PACKAGE SCOPE METHODS
    //========================================================================

    protected void read(DataInput aInput) throws IOException
    {
	iLength                 = readLength(aInput);
	// A length below HEADER_LENGTH cannot hold the fixed prefix and would make the header byte
	// count below negative.
	if(iLength < HEADER_LENGTH)
	    throw new IOException("Invalid packet length: " + iLength);
	iFlags                  = aInput.readUnsignedByte();
	iBackup                 = (iFlags & 1) != 0;
	// Bit 1 is inverted on the wire, so create is true only when that bit is clear.
	iCreate                 = (iFlags & 2) == 0;
	iConstants              = aInput.readUnsignedByte();
	iHeaders                = new RequestHeaders();
	// The headers get exactly the bytes left after the fixed part; for example, a length of 12
	// leaves 7 bytes of headers.
	iHeaders.read(aInput, iLength - HEADER_LENGTH);
    }


    protected void write(DataOutput aOutput) throws IOException
    {
	aOutput.writeByte(iOperation);
	aOutput.writeShort(iLength);
	aOutput.writeByte(iFlags);
	aOutput.writeByte(iConstants);
	iHeaders.write(aOutput);
    }


    //========================================================================
    //                           PROTECTED METHODS
    //========================================================================

    protected int getHeaderLength()
    {
	// Five bytes: opcode, two-byte length, flags and constants, the same layout that write
	// produces.
	return HEADER_LENGTH;
    }


    //========================================================================
    //                        INTERNAL DATA MEMBERS
    //========================================================================

    private int iFlags;
    /**
     * Copied from the input by read and written back unchanged; a request built by the first
     * constructor sends 0, the int default.
     */
    private int iConstants;
    private boolean iBackup;
    private boolean iCreate;


    //========================================================================
    //                          PRIVATE CONSTANTS
    //========================================================================

    private static final int HEADER_LENGTH = 5;
}
