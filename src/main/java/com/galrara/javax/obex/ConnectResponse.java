/*
 * OBEX connect response packet, laid out like the connect request but led by the response code:
 * code, two-byte length, version, flags and two-byte maximum packet length, 7 bytes in all, then
 * the headers. write emits these fields in that order, and read parses them and replaces the
 * maximum packet length with the value the peer sent.
 */
package com.galrara.javax.obex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**The ConnectResponse class exists due to difference in the connect response
 * to other, more generic responses. It is coded to accept a prepopulated Response Header
 * in its constructor.
 */
final class ConnectResponse extends Response {
    private static final int HEADER_LENGTH = 7;
    private int iVersion;
    private int iFlags;
    private int iMaxPacketLength;



    ConnectResponse(int            aCapacity,
                    int            aResponseCode,
                    int            aVersion,
                    int            aFlags,
                    int            aMaxPacketLength,
                    Header         aConnectionIdHeader,
                    ResponseHeaders aHeaders)throws IOException {

        super(aCapacity, aResponseCode, aConnectionIdHeader, aHeaders);
        iVersion = aVersion;
        iFlags = aFlags;
        iMaxPacketLength = aMaxPacketLength;
    }

    /**
     * Builds a response without headers, so the length is just the 7 fixed bytes and the empty
     * header set is created with code 0.
     */
    ConnectResponse(int aCapacity, int aResponseCode, int aVersion, int aFlags, int aMaxPacketLength){
        super(aCapacity, aResponseCode);
        iLength = HEADER_LENGTH;
        iVersion = aVersion;
        iFlags = aFlags;
        iMaxPacketLength = aMaxPacketLength;
        iHeaders = new ResponseHeaders(0);
    }

    /**
     * Until read runs, the maximum packet length equals the capacity; read then overwrites it with
     * the peer's value.
     */
    ConnectResponse(int aCapacity) {
        super(aCapacity);
        iMaxPacketLength = aCapacity;
    }


    int getVersion(){
        return iVersion;
    }

    int getFlags(){
        return iFlags;
    }

    int getMaxPacketLength(){
        return iMaxPacketLength;
    }



    protected void read(DataInput aInput) throws IOException {
        DEBUG.printlnVerbose("++++Connect response.read:++++");
        // Unlike ConnectRequest.read, this consumes the leading code byte itself, so the stream
        // must sit at the start of the packet.
        iResponseCode = aInput.readUnsignedByte();
        DEBUG.printlnVerbose("iResponseCode: " + iResponseCode);
        iLength = readLength(aInput);
        DEBUG.printlnVerbose("iLength: " + iLength);
   
        iVersion = aInput.readUnsignedByte();
        DEBUG.printlnVerbose("iVersion: " + iVersion);
        iFlags = aInput.readUnsignedByte();
        DEBUG.printlnVerbose("iFlags: " + iFlags);
        int remoteMax = aInput.readUnsignedShort(); 
        DEBUG.printlnVerbose(" iMaxPacketLength: " + iMaxPacketLength + " remoteMaxPacket: " + remoteMax);
        DEBUG.printlnVerbose(" iMaxPacketLength: " + iMaxPacketLength + " remoteMaxPacket: " + remoteMax);
        iMaxPacketLength = remoteMax;
        DEBUG.printlnVerbose("setting iMaxPacketLength: " + iMaxPacketLength);
        // The header set is tagged with the response code, and the headers fill whatever the
        // length leaves after the 7 fixed bytes, e.g. 12 - 7 = 5 bytes.
        iHeaders = new ResponseHeaders(iResponseCode);
        iHeaders.read(aInput, iLength - HEADER_LENGTH);
        DEBUG.printlnVerbose("---Connect response.read:----");
    }

    protected void write(DataOutput aOutput) throws IOException {
        DEBUG.printlnVerbose("++++Connect response.write:++++");
        DEBUG.printlnVerbose("iResponseCode: " + iResponseCode);
        aOutput.writeByte(iResponseCode);
        DEBUG.printlnVerbose("iLength: " + iLength);
        aOutput.writeShort(iLength);
        DEBUG.printlnVerbose("iVersion: " + iVersion);
        aOutput.writeByte(iVersion);
        DEBUG.printlnVerbose("iFlags: " + iFlags);
        aOutput.writeByte(iFlags);
        DEBUG.printlnVerbose("iMaxPacketLength: " + iMaxPacketLength);
        aOutput.writeShort(iMaxPacketLength);
        iHeaders.write(aOutput);
        DEBUG.printlnVerbose("---Connect response.write:---");
    }

    protected int getHeaderLength() {
        return HEADER_LENGTH;
    }
}
