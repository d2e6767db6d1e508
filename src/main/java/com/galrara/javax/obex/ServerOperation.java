/*
 * Common base for server-side operations: the constructor stores the connection and the opening
 * request's headers, then copies the TYPE and LENGTH header values from those headers into
 * inherited fields. Subclasses answer each incoming request packet through handleRequest and call
 * continueOperation to hand themselves back to the connection. getReceivedHeaders returns the
 * stored request headers, abort always throws and getResponseCode returns 0.
 */
package com.galrara.javax.obex;

import java.io.IOException;

import javax.obex.HeaderSet;

abstract class ServerOperation
    extends Operation
{


    //========================================================================
    //                        PACKAGE SCOPED CONSTRUCTORS
    //========================================================================

    protected ServerOperation(ServerConnection aConnection, int aOperation,
                              int aConnectionState,
                              RequestHeaders aRequestHeaders,
                              int aMaxPacketLength)
	throws IOException
    {
	super(aMaxPacketLength, aOperation, aConnectionState);
	// Both fields are set before the header lookups below, which read through iHeadersIn.
	iServerConnection               = aConnection;
	iHeadersIn                      = aRequestHeaders;
	// 66: type header, 195: length header
	iType                           = (String)
	    iHeadersIn.getHeader(HeaderSet.TYPE);
	// The LENGTH value comes back as a Long; when the header is absent, iLength keeps the value
	// the superclass gave it.
	Long length                     = (Long) iHeadersIn.getHeader(HeaderSet.LENGTH);
	if (length != null) iLength     = length.longValue();
    }


    //========================================================================
    //                     IMPLEMENTATIONS OF Operation
    //========================================================================

    public void close() throws IOException
    {
    }


    /**
     * Final, so no subclass can make abort succeed from the server side; it throws an IOException
     * with no message.
     */
    public final void abort() throws IOException
    {
	throw new IOException();
    }


    public final HeaderSet getReceivedHeaders() throws IOException
    {
	return iHeadersIn;
    }


    public final int getResponseCode() throws IOException
    {
	return 0;
    }


    //========================================================================
    //                         PROTECTED ABSTRACT METHODS
    //========================================================================

    protected abstract Response handleRequest(Request aRequest)
	throws IOException;


    //========================================================================
    //                        PACKAGE SCOPED METHODS
    //========================================================================

    protected void continueOperation() throws IOException
    {
        // Passes this operation back to the connection; ServerGetOperation calls it once its
        // output stream closes, so the buffered body can be sent with the final response.
        iServerConnection.continueOperation(this);
    }

    //========================================================================
    //                            INSTANCE DATA MEMBER
    //========================================================================

    protected ServerConnection          iServerConnection;
}
