/*
 * Runs the client side of an OBEX GET, acting as both the byte source and the byte sink for its
 * own streams. The caller's headers are held until the first getRequestHeaders call, which sends
 * them once; later requests start with empty headers plus any buffered body. handleResponse stores
 * each response's headers, copies length, type and body from them, and marks the operation
 * complete on any code but continue. getResponseCode keeps requesting continuations until the
 * operation completes or the connection leaves GETTING, then ends the operation.
 */
package com.galrara.javax.obex;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class ClientGetOperation extends ClientOperation implements ByteSource , ByteSink {
	
	ClientGetOperation(	ClientConnection aConnection, 
						int aOperation,
						int aConnectionState,
						Headers aRequestHeaders, 
						int aMaxPacketLength) throws IOException {
		// Response headers are null at this point, so iType stays unset until a response arrives.
		super(aConnection, aOperation, aConnectionState,null, aMaxPacketLength);
		iHeadersOut = aRequestHeaders;
	}

	public final int getResponseCode() throws IOException {
		DEBUG.println("ClientGETOperation.getResponseCode()");
		synchronized (iStreamConnetionState) {
			ensureOpen();
			while (!iCompleted && iClientConnection.getState() == OBEXConnection.GETTING) continueOperation();
			// The loop above sends continuation requests while the operation is incomplete and the
			// connection is still GETTING; endOperation sends a final end-body request only if the
			// operation is still incomplete.
			endOperation();
			return iHeadersIn.getResponseCode();
		}
	}
	protected RequestHeaders getRequestHeaders() throws IOException{
		DEBUG.println("ClientOperation.getRequestHeaders() + ");
		RequestHeaders headers=null;
		
		// Copies the caller's headers and clears the field, so only the first packet carries them;
		// capacity becomes the packet size less HEADER_LENGTH, for example 255 gives 249.
		if (iHeadersOut != null) {
			headers=new RequestHeaders((RequestHeaders) iHeadersOut);
			iHeadersOut = null;
			iCapacity = iMaxPacketLength - HEADER_LENGTH;

		}else{
			headers=new RequestHeaders();
		}
		// Any buffered outgoing bytes go into a BODY header covering the first iNoBytesInBuffer
		// bytes.
		if (iBuffer != null) {
			headers.append(new ByteSequenceHeader(Header.BODY_ID, iBuffer, 0, iNoBytesInBuffer));

		} 

		DEBUG.println("ClientOperation.getRequestHeaders() - ");
		return headers;
	}

	protected void handleResponse(Response aResponse) throws IOException {
		DEBUG.println("ClientGetOperation.handleResponse()+ ");

		iHeadersIn = aResponse.getHeaders();
		addValuesFromHeaders();
		getBodyHeaders(iHeadersIn);

		// Any code but 144 (continue) is final: it ends the GET and returns the connection to
		// state 2.
		iCompleted = aResponse.getResponseCode() != OBEX.RC_CONTINUE_FINAL;
		
		if (iCompleted) iClientConnection.setState(OBEXConnection.CONNECTED);
		DEBUG.println("ClientGetOperation.handleResponse()-");

	}

	protected ByteSink getSink() {
		return this;
	}

	protected ByteSource getSource() {
		return this;
	}

	/**
	 * Both close callbacks do no work for a GET.
	 */
	public void streamClosed(InputStream aStream) throws IOException {
		DEBUG.println("ClientGetOperation.streamClosed()");

	}

	public void streamClosed(OutputStream aStream) throws IOException {
		
		
	}


}
