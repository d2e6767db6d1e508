/*
 * Client side of an OBEX PUT. The caller's request headers are copied and sent once with the first
 * packet, body bytes held in iBuffer follow as BODY headers, and any bytes left at the end go out
 * as one END_BODY header with the final bit set. handleResponse records each server reply and
 * marks the operation complete on any code other than continue. Closing the output stream or
 * asking for the response code finishes the exchange; if no output stream was ever opened, a final
 * PUT without a body is sent instead.
 */
package com.galrara.javax.obex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ClientPutOperation extends ClientOperation
                                   implements ByteSink, ByteSource {
    ClientPutOperation(ClientConnection aConnection,
                       int              aOperationID,
                       int              aConnectionState,
                       Headers          aRequestHeaders,
                       int              aMaxClientPacketLength) throws IOException {
        super(aConnection,
              aOperationID,
              aConnectionState,
              null,
              aMaxClientPacketLength);
        
        // The superclass is given no headers; this copy is what getRequestHeaders sends with the
        // first packet.
        iHeadersOut = (aRequestHeaders == null) ? null : new RequestHeaders((RequestHeaders) aRequestHeaders);
        // Body space in the first packet is what remains after the packet header and the request
        // headers, e.g. a 1024-byte packet with 40 bytes of headers leaves 984 minus HEADER_LENGTH
        // bytes.
        iCapacity = aMaxClientPacketLength - HEADER_LENGTH;
        if (iHeadersOut != null) {
            iCapacity -= iHeadersOut.getLength();
        }  
            iBuffer = new byte[iCapacity]; 

    }

    public void streamClosed(OutputStream aStream) throws IOException {
        DEBUG.println("ClientPutOperation.streamClosed()");
        endOperationAndSendDeleteIfNeeded();
    }

    protected ByteSink getSink() {
        return this;
    }

    /**
     * Each reply replaces iHeadersIn. Once the code is not continue, the connection is told to end
     * the operation and iCompleted makes later finishing calls send nothing.
     */
    protected void handleResponse(Response aResponse) throws IOException {
        iHeadersIn = aResponse.getHeaders();
        // Any code but 0x90 (continue) is the final response
        iCompleted = (aResponse.getResponseCode() != OBEX.RC_CONTINUE_FINAL);
        if (iCompleted) {
            iClientConnection.endOperation(iOperation, iConnectionState);
        }
        
    }

    /**
     * The operation is finished first, so the code returned comes from the final reply rather than
     * an intermediate continue. The lock on iStreamConnetionState serializes this with other code
     * that locks the same object.
     */
    public final int getResponseCode() throws IOException {
        DEBUG.println("ClientPUTOperation.getResponseCode()");
        synchronized(iStreamConnetionState) {

            endOperationAndSendDeleteIfNeeded();
            return iHeadersIn.getResponseCode();
        }
    }

    /**
     * Only the first call carries the caller's request headers: they move into the result,
     * iHeadersOut is cleared and iCapacity grows to the full packet minus HEADER_LENGTH, since
     * later packets need no room for them. Every call appends a BODY header over iNoBytesToSend
     * bytes of iBuffer starting at iSendOffSet.
     */
    protected RequestHeaders getRequestHeaders() throws IOException {
                DEBUG.println("ClientOperation.getRequestHeaders() + ");
        RequestHeaders headers = null;
        if (iHeadersOut != null) {
            headers = new RequestHeaders((RequestHeaders) iHeadersOut);
            iHeadersOut = null;
            iCapacity = iMaxPacketLength - HEADER_LENGTH;

        } else {
            headers = new RequestHeaders();
        }
        headers.append(new ByteSequenceHeader(Header.BODY_ID, iBuffer, iSendOffSet, iNoBytesToSend));
        
        DEBUG.println("ClientOperation.getRequestHeaders() - ");
        return headers;
    }

    /**
     * Does nothing once iCompleted is set. If the output stream was never opened, the request is
     * sent as a final PUT with only the request headers and its reply is stored as the final one;
     * otherwise endOperation completes the normal path.
     */
    private final void endOperationAndSendDeleteIfNeeded() throws IOException {
        DEBUG.println("ClientPutOperation.endOperationAndSendDeleteIfNeeded()");
        if (iCompleted == false) {
            if (iOutputStreamOpened == false) {
                //Send delete if output stream was not opened by the put
                //operation. This is a premature close of put operation.
                DEBUG.println("ClientPutOperation.sendDeleteifOutputStreamsNotOpened " +
                         " + iClientConnection.delete(null);");
                // 0x82: final PUT without body, i.e. delete
                Response deleteResponse = 
                    iClientConnection.endOperation(OBEXConnection.PUT | OBEXConnection.FINAL,
                                                  iConnectionState,
                                                  (RequestHeaders)iHeadersOut);
                iHeadersIn = deleteResponse.getHeaders();
                iCompleted = true;     
                DEBUG.println("ClientPutOperation.endOperationAndSendDeleteIfNeeded " +
                          " - iClientConnection.delete(null);");
            } else {
                endOperation();
            }
        }
    }

    /**
     * Returns true only when it sent something. Clearing iBuffer and the count afterwards makes a
     * second call return false, as does an empty buffer.
     */
    protected final boolean sendRemainingBytes() throws IOException {
        if (iBuffer != null && iNoBytesInBuffer > 0) {
            DEBUG.println("+Client Operation  endOperation send remaining");
            if (iHeadersOut == null)  {
                iHeadersOut = new RequestHeaders();
            }
            DEBUG.println("+Client Operation  endOperation send remaining from 0 to" + iNoBytesInBuffer );
            iHeadersOut.append(new ByteSequenceHeader(Header.END_BODY_ID, iBuffer, 0, iNoBytesInBuffer));
            // The reply to this packet is stored as the operation's response headers.
            Response response  = iClientConnection.endOperation(iOperation | OBEXConnection.FINAL,    // ensure the final bit is set
                                                                iConnectionState,
                                                                (RequestHeaders)iHeadersOut);
           
            iHeadersIn = response.getHeaders();
            iBuffer = null;
            iNoBytesInBuffer = 0;
            DEBUG.println("- Client Operation  endOperation send remaining");
            return true; // finished 
        } 
        return false; 
    }

    protected ByteSource getSource() {
        return this;
    }

    public int readBytes(byte[] aBuffer, int aPosition, int aLength) throws IOException {
         throw new IOException();
    }

    public void streamClosed(InputStream aStream) throws IOException {
        //Nothing to do: a put operation only sends data to the server.
    }
}
