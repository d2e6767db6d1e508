package com.galrara.javax.obex;

import java.io.IOException;
import java.io.OutputStream;

import javax.obex.ResponseCodes;

/**
 * Server side of a GET: bytes written to this sink are buffered and handed back, at most one packet
 * at a time, as a body header in the response to each GET request packet.
 */
final class ServerGetOperation
    extends ServerOperation
    implements ByteSink

{

    //========================================================================
    //                        PACKAGE SCOPE CONSTRUCTORS
    //========================================================================

    ServerGetOperation(ServerConnection aConnection, int aOperation,
                       int aConnectionState,
                       RequestHeaders aRequestHeaders,
                       int aMaxPacketLength)
	throws IOException
    {
	super(aConnection, aOperation, aConnectionState, aRequestHeaders,
	      aMaxPacketLength);
	// Grown by writes as needed; each response carries at most one packet of it.
	iBuffer                 = new byte[iMaxPacketLength];
    }


    //========================================================================
    //                              PACKAGE SCOPE METHODS
    //========================================================================

    protected Response handleRequest(Request aRequest) throws IOException
    {
        DEBUG.println("ServerGetOperation.handleRequest");
	int requestedOperation = aRequest.getOperation();
	DEBUG.println("operation == " + iOperation);
	DEBUG.println("requestedOperation == " + requestedOperation);
	// 0x80 is the final bit of the request opcode
	if((iOperation | OBEXConnection.FINAL) == requestedOperation)
	{
	    ResponseHeaders headers = new ResponseHeaders(0);
	    // At most one packet's worth of body: 3 bytes of response and 3 of body header.
	    int n                       = Math.min(iNoBytesInBuffer, iMaxPacketLength - 6);

	    // 73: end-of-body header, 72: body header
	    headers.
		append( new ByteSequenceHeader(iCompleted ?
					       Header.END_BODY_ID :
					       Header.BODY_ID,
					       iBuffer, 0, n));
	    // The bytes sent leave the buffer; the rest go with the next GET packet.
	    if(n > 0)
		System.arraycopy(iBuffer, n, iBuffer, 0, iNoBytesInBuffer - n);
	    iNoBytesInBuffer           -= n;
	    // The code switches from 144 to 160 only after streamClosed has set iCompleted.
	    int rc                      = iCompleted ?
		OBEX.RC_SUCCESS_FINAL : OBEX.RC_CONTINUE_FINAL;
	    return new Response(iMaxPacketLength, rc, headers);
	}
	else if(requestedOperation == OBEXConnection.ABORT)
	{
	    // Request 255 ends the operation: the connection moves to state 2 and gets 160, whatever
	    // is still buffered.
	    iServerConnection.setState(OBEXConnection.CONNECTED);
	    return new Response(iMaxPacketLength, OBEX.RC_SUCCESS_FINAL);
	}
	else return new Response(iMaxPacketLength,
				 ResponseCodes.OBEX_HTTP_FORBIDDEN);
    }


    //========================================================================
    //                        IMPLEMENTS ByteSink
    //========================================================================

    public void streamClosed(OutputStream aStream) throws IOException
    {
        DEBUG.println("ServergetOperation.streamClosed");
        // Completion is set before continuing, so the next response uses header 73 and code 160.
        synchronized(iStreamConnetionState)
        {
            iCompleted                  = true;
            continueOperation();
        }
    }


    public ByteSink getSink()
    {
	return this;
    }
}
