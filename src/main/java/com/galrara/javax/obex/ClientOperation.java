/*
 * Gives client-side operations their shared link to the ClientConnection that created them and the
 * state value (GETTING or PUTTING) that was set when they began. abort, continueOperation and
 * endOperation hand requests back to that connection. close marks the stream state CLOSED once and
 * then calls the base close. endOperation finishes an incomplete operation by sending an empty
 * END_BODY header with the FINAL bit, unless a subclass's sendRemainingBytes reports that it has
 * already finished. addValuesFromHeaders copies length and type from the latest response headers.
 */
package com.galrara.javax.obex;

import java.io.IOException;

import javax.obex.HeaderSet;

abstract class ClientOperation extends Operation {
	protected ClientConnection iClientConnection;

	/**
	 * Subtracted from the maximum packet length to give the body capacity of a request.
	 */
	static final int HEADER_LENGTH = 6;

	protected ClientOperation(	ClientConnection aConnection, 
								int aOperation, 
								int aConnectionState,
								Headers aResponseHeaders, 
								int aMaxPacketLength) throws IOException {
		super(aMaxPacketLength, aOperation, aConnectionState);
		iClientConnection = aConnection;
		iHeadersIn = aResponseHeaders;
		// The type is read only when response headers are supplied at construction;
		// ClientGetOperation passes null.
		if (iHeadersIn != null) iType = (String) iHeadersIn.getHeader(HeaderSet.TYPE);
	}
	
	/**
	 * Requires the operation to be open, sends ABORT from the operation's recorded state, which
	 * leaves the connection CONNECTED, and then closes the operation.
	 */
	public final void abort() throws IOException {
		DEBUG.println("!!!!!!!!!!!!!!!1ClientOperation abort + ");
		synchronized (iStreamConnetionState) {
			ensureOpen();
			iClientConnection.abortOperation(iConnectionState);
			DEBUG.println("ClientOperation abort + close");
			close();
			DEBUG.println("ClientOperation abort - close");
		}
		DEBUG.println("!!!!!!!!!1ClientOperation abort - ");
	}
	
	public void close() throws IOException {
		DEBUG.println("ClientOperation close  +");
		synchronized (iStreamConnetionState) {
			// The CLOSED check makes a second close do nothing; the state is set before
			// super.close, so any later ensureOpen throws.
			if (iStreamConnetionState.getState() != ConnectionState.CLOSED) {
					DEBUG.println("ClientOperation close  +: iStreamConnetionState.setState(States.CLOSED) Should be ConnectionState.CLOSED: " +ConnectionState.CLOSED);
				iStreamConnetionState.setState(ConnectionState.CLOSED);
				DEBUG.println("ClientOperation close  +:   iStreamConnetionState.getState()" +iStreamConnetionState.getState());
				super.close();
			}
		}
		DEBUG.println("ClientOperation close  -");
	}
	
	protected abstract RequestHeaders getRequestHeaders() throws IOException;
	protected abstract void handleResponse(Response aResponse) throws IOException;
	protected void continueOperation() throws IOException {
		iClientConnection.continueOperation(this);
	}

	public final HeaderSet getReceivedHeaders() throws IOException {
		ensureOpen();
		synchronized (iStreamConnetionState) {
			return iHeadersIn;
		}
	}
	/**
	 * Unlike ClientConnection's version, null is rejected with NullPointerException and a copy is
	 * returned.
	 */
	protected RequestHeaders ensureRequestHeaders(HeaderSet aHeaders) {
		if (aHeaders == null) throw new NullPointerException();
		if (!(aHeaders instanceof RequestHeaders)) throw new IllegalArgumentException();
		return new RequestHeaders((RequestHeaders) aHeaders);
	}
	/**
	 * The default false makes endOperation send the END_BODY request; a subclass can return true
	 * to skip that request.
	 */
	protected boolean sendRemainingBytes() throws IOException {
		return false;
	}
	protected void endOperation() throws IOException {
		DEBUG.println("+ Client Operation  endOperation ");
		synchronized (iStreamConnetionState) {

			// If the operation is complete or the connection is in ERROR, nothing is sent and
			// iCompleted is left unchanged.
			if (!iCompleted && (iClientConnection.getState() != OBEXConnection.ERROR)) {

				if (!sendRemainingBytes()) {

					if (iHeadersOut == null) {
						iHeadersOut = new RequestHeaders();
					}

					// an empty end-of-body header finishes the operation
					byte[] empty = new byte[0];
					iHeadersOut.append(new ByteSequenceHeader(Header.END_BODY_ID,empty));

					DEBUG.println("+++++ Client Operation  iClientConnection.endOperation");
					// The FINAL bit is OR'd into the operation code, and the returned headers
					// replace iHeadersIn.
					Response response = iClientConnection.endOperation(iOperation | OBEXConnection.FINAL,
							iConnectionState, (RequestHeaders) iHeadersOut);
					DEBUG.println("----- Client Operation  iClientConnection.endOperation");
					iHeadersIn = response.getHeaders();
				}
				// Runs even when sendRemainingBytes returned true, so it reads whatever iHeadersIn
				// holds at that moment.
				addValuesFromHeaders();
					iCompleted = true;

			}
		}
		DEBUG.println("- Client Operation  requestDone Send End Body");
	}
	void addValuesFromHeaders(){

		// A LENGTH or TYPE header that is absent leaves the previous value in place.
		FourByteHeader length = (FourByteHeader) iHeadersIn.find(HeaderSet.LENGTH);
		if(length != null){			
			iLength = ((Long) length.getValue()).longValue();
		}

		ASCIIHeader type = (ASCIIHeader) iHeadersIn.find(HeaderSet.TYPE);
		if(type != null){
			iType = (String) type.getValue();
		}

	}
}
