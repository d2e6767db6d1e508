package com.galrara.javax.obex;

import java.io.IOException;
import java.io.InputStream;

import javax.obex.ResponseCodes;

/**
 * Server side of a PUT: each request packet's headers join the received headers, and its body
 * headers are taken as input.
 */
final class ServerPutOperation
    extends ServerOperation
    implements ByteSource
{
    //========================================================================
    //                        PACKAGE SCOPE CONSTRUCTORS
    //========================================================================

    ServerPutOperation(ServerConnection aConnection, int aOperation,
		       int aConnectionState,
		       RequestHeaders aRequestHeaders, int aMaxPacketLength)
	throws IOException
    {
	super(aConnection, aOperation, aConnectionState, aRequestHeaders,
	      aMaxPacketLength);
    }

    //========================================================================
    //                              PACKAGE SCOPE METHODS
    //========================================================================

    protected Response handleRequest(Request aRequest) throws IOException
    {
        DEBUG.println("+ ServerPutOperation. handleRequest :  aRequest" + aRequest);
        
	int requestedOperation  = aRequest.getOperation();
        
	int rc                  = 0;
	// 0x80 is the final bit of the request opcode
	if (requestedOperation == iOperation ||
  	      requestedOperation == (iOperation | OBEXConnection.FINAL))
        {
	    // A later packet's headers, but for its body, join those received before it, so
	    // getReceivedHeaders holds every header of the operation.
	    Headers headers     = aRequest.getHeaders();
	    for (int i = 0; headers != iHeadersIn && i < headers.headerCount(); i++) {
		Header h        = (Header) headers.iHeaders.elementAt(i);
		if (h.iId != Header.BODY_ID && h.iId != Header.END_BODY_ID) iHeadersIn.append(h);
	    }
	    getBodyHeaders(headers);

            // Only a request with the final bit set marks completion; once set it is never
            // cleared.
            if(requestedOperation == (iOperation | OBEXConnection.FINAL))
	    {
                DEBUG.println("+ ServerPutOperation. handleRequest :  COMPLETED FINAL BIT SET");
		iCompleted = true;
	    }
	    rc = iCompleted ? OBEX.RC_SUCCESS_FINAL : OBEX.RC_CONTINUE_FINAL;
	}
        else if(requestedOperation == OBEXConnection.ABORT)
        {
            rc = OBEX.RC_SUCCESS_FINAL;
	    iServerConnection.setState(OBEXConnection.CONNECTED);
        }
        else
            rc = ResponseCodes.OBEX_HTTP_FORBIDDEN;

        DEBUG.println("-  ServerPutOperation. handleRequest RC: " + rc );
        Header connid = null;
        // Created once, with the first response code; later responses reuse the same header
        // object.
        if (iHeadersOut == null)
        {
            iHeadersOut = new ResponseHeaders(rc);
        }
	// No connection ID header is sent with the response.
	return new Response(iMaxPacketLength, rc, connid,
                            (ResponseHeaders) iHeadersOut);
    }


    //========================================================================
    //                       IMPLEMENTS ByteSource
    //========================================================================

    public ByteSource getSource()
    {
	return this;
    }


    public void streamClosed(InputStream aStream) throws IOException
    {
    }
}
