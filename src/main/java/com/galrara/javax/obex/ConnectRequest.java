/*
 * OBEX connect request packet. write emits the operation byte, a two-byte length, version, flags
 * and a two-byte maximum packet length, then the headers; read parses the same fields back. That
 * fixed part is 1 + 2 + 1 + 1 + 2 = 7 bytes, the HEADER_LENGTH subtracted from the total length to
 * find how many header bytes follow.
 */
package com.galrara.javax.obex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

final class ConnectRequest extends Request {
    private int        iVersion;
    private int        iFlags;
    private int        iMaxPacketLength;
    private static final int HEADER_LENGTH = 7;

    ConnectRequest(int            aCapacity,
                   int            aVersion,
                   int            aFlags,
                   int            aMaxPacketLength,
                   RequestHeaders aHeaders) throws IOException {
        // 0x80: connect operation
        super(aCapacity, OBEXConnection.CONNECT, null,aHeaders);
        iVersion         = aVersion;
        iFlags           = aFlags;
        iMaxPacketLength = aMaxPacketLength;
    }
    
    /**
     * Receiving-side form: version, flags and headers stay unset until read fills them.
     */
    ConnectRequest(int aCapacity, int anOperation, int aMaxPacketLength) {
        super(aCapacity, anOperation);
        iMaxPacketLength = aMaxPacketLength;
    }



    int getFlags() {
        return iFlags;
    }

    int getMaxPacketLength() {
        return iMaxPacketLength;
    }

    int getVersion() {
        return iVersion;
    }

    /**
     * Parsing starts at the length field; the operation byte that write emits is not consumed
     * here. A total length of 20 leaves 20 - 7 = 13 bytes for the headers.
     */
    protected void read(DataInput aInput) throws IOException {
        DEBUG.println("+++ConnectRequest.read+++") ;
        
        iLength = readLength(aInput);
        DEBUG.println("iLength: " + iLength);
        iVersion = aInput.readUnsignedByte();
        DEBUG.println("iVersion: " + iVersion);
        iFlags = aInput.readUnsignedByte();
        DEBUG.println("iFlags: " + iFlags);
        
        // Read as unsigned, so sizes up to 65535 are never negative.
        iMaxPacketLength = (aInput.readUnsignedShort());
        DEBUG.println("iMaxPacketLength: " + iMaxPacketLength);
        iHeaders = new RequestHeaders();
        iHeaders.read(aInput, iLength - getHeaderLength());
        DEBUG.println("---ConnectRequest.read---") ;
    }

    protected void write(DataOutput aOutput) throws IOException {
        DEBUG.println("+++ConnectRequest.write+++");
        aOutput.writeByte(iOperation);
        DEBUG.println("iOperation: " + iOperation);
        aOutput.writeShort(iLength);
        DEBUG.println("iLength: " + iLength);
        aOutput.writeByte(iVersion);
        DEBUG.println("iVersion: " + iVersion );
        aOutput.writeByte(iFlags);
        DEBUG.println("iFlags: " + iFlags );
        aOutput.writeShort(iMaxPacketLength);
        DEBUG.println("iMaxPacketLength: " + iMaxPacketLength);
        iHeaders.write(aOutput);
        DEBUG.println("---ConnectRequest.write---");
    }

    protected int getHeaderLength() {
        return HEADER_LENGTH;
    }
}
