/*
 * Runs the client side of an OBEX session over a transport StreamConnection. Most requests pass
 * through the five-argument request, which moves iState from a required state into a transitional
 * one, exchanges packets through the private request loop, and then sets a final state on success
 * or ERROR when an exception escapes. That loop resends a request whenever the server answers
 * unauthorized while an authenticator is set and retries remain, and it returns other codes to the
 * caller instead of throwing. get and put leave the session in GETTING or PUTTING and return
 * operation objects, which call back continueOperation, abortOperation and endOperation until the
 * exchange is done. iMaxPacketLength, lowered by connect, sizes every later packet.
 */
package com.galrara.javax.obex;

import java.io.IOException;

import javax.microedition.io.StreamConnection;
import javax.obex.ClientSession;
import javax.obex.HeaderSet;

public final class ClientConnection extends OBEXConnection implements ClientSession {
	
	/**
	 * -1 means no connect answer is recorded; delete is allowed only while this holds
	 * RC_SUCCESS_FINAL, and disconnect resets it.
	 */
	int iConnectResponseCode = -1;
	
	public ClientConnection(StreamConnection aTransportConnection, int aMaxPacketLenth) throws IOException {
		super(aTransportConnection, DISCONNECTED);
		// The caller's length is the local maximum; connect() may lower it to the server's.
		iMaxPacketLength = aMaxPacketLenth;
	}

	public HeaderSet createHeaderSet() {

		return new RequestHeaders();
	}

	public final HeaderSet connect(HeaderSet aHeaders) throws IOException {

		DEBUG.println("+++++++++++ ClientConnection Connect ++++++++++");
		   	// Permitted only from DISCONNECTED; if the packet exchange succeeds the state becomes
		   	// CONNECTED whatever the response code is, and ensureConnectionResponseCode corrects
		   	// it afterwards.
		   	ConnectRequest request = new ConnectRequest(		
		    													MIN_PACKET_LENGTH,
		    													OBEX_VERSION,
		    													0/*Flags*/,
		    													iMaxPacketLength,
		    													ensureRequestHeaders(aHeaders));
			ConnectResponse response = new ConnectResponse(iMaxPacketLength);
			request(DISCONNECTED, CONNECTING, CONNECTED, request, response);


			int remoteMax = response.getMaxPacketLength();
			// Keeps the smaller of the two limits: with a local 4096 and a server 1024 every later
			// packet uses 1024, while a server 8192 leaves 4096.
			iMaxPacketLength = (remoteMax < iMaxPacketLength) ? remoteMax: iMaxPacketLength;

			iConnectResponseCode = response.getResponseCode();
			DEBUG.println("+ ClientConnection Connect Response Code : "+iConnectResponseCode);
			// A refused connect does not throw: the state drops back to DISCONNECTED and the
			// server's headers are still returned.
			ensureConnectionResponseCode();
			return response.getHeaders();
	}
	

	void ensureConnectionResponseCode() {
		if (iConnectResponseCode != OBEX.RC_SUCCESS_FINAL){
			DEBUG.println("Failed to connect to remote server RC:" +iConnectResponseCode );
			iState.setState(DISCONNECTED);
		}
	}

	public final HeaderSet disconnect(HeaderSet aHeaders) throws IOException {
		
		DEBUG.println("++++++++++++ ClientConnection Disconnect");
		// Cleared first, so delete refuses even when the rest of disconnect fails.
		iConnectResponseCode = -1;

		boolean throwIoExecption = false;		
		// a get or put is still running, so abort it first
		if ((iState.getState() == GETTING) || (iState.getState() == PUTTING)) {
			DEBUG.println("+ClientConnection.Disconnect Putting/Getting so abort");
			// CONNECTED is set so that abortOperation's required-state check passes; the flag
			// makes disconnect still send DISCONNECT but end with an IOException and the state
			// DISCONNECTED.
			iState.setState(CONNECTED);
			abortOperation(CONNECTED);
			throwIoExecption = true;
			iState.setState(CONNECTED);
			DEBUG.println("-ClientConnection.Disconnect Putting/Getting so abort");

		}
		// A session left in ERROR by a failed request can still be disconnected.
		if (iState.getState() == ERROR){
			iState.setState(CONNECTED);
		}		

		iState.ensureStateAndSet(CONNECTED,DISCONNECTING);

		RequestHeaders requestHeaders = null;
		DEBUG.println("+ClientConnection.Disconnect ensureRequestHeaders");
		try{
			requestHeaders=	ensureRequestHeaders(aHeaders);
		}catch( IllegalArgumentException illArgExe){
			// Leaves ERROR rather than DISCONNECTING, so a later disconnect can try again through
			// the ERROR branch above.
			iState.setState(ERROR);
			throw illArgExe;
		}
		
		DEBUG.println("-ClientConnection.Disconnect ensureRequestHeaders");
		Response resp;
		boolean completed = false;

		DEBUG.println("+ClientConnection.Disconnect new Request(DISCONNECT)");
		Request req = new Request(iMaxPacketLength,DISCONNECT, iConnectionIDHeader, requestHeaders);
		DEBUG.println("-ClientConnection.Disconnect new Request(DISCONNECT)");

		resp = new Response(iMaxPacketLength);

		try {
			DEBUG.println("+ClientConnection.Disconnect request(req, resp)");
			request( req, resp);
			DEBUG.println("-ClientConnection.Disconnect request(req, resp)");
			completed = true;
		} finally {
			// After an abort the IOException replaces both the normal return and any exception
			// thrown by the request.
			if (throwIoExecption){
				DEBUG.println("+ClientConnection.Disconnect throwIoExecption");

				iState.setState(DISCONNECTED);
				throw new IOException();
			}
			DEBUG.println("ClientConnection Disconnect completed :" +completed);

			// An exception during the exchange leaves completed false and the state ERROR.
			iState.ensureStateAndSet(DISCONNECTING, (completed ? DISCONNECTED : ERROR));
		}		
		DEBUG.println("- ClientConnection Disconnect");
		return resp.getHeaders();
	}

	public final HeaderSet setPath(HeaderSet aHeaders, boolean aBackup, boolean aCreate) throws IOException {
		DEBUG.println("++++++++++++ ClientConnection setPath");
		return request(CONNECTED, REQUESTING, CONNECTED,
				new SetPathRequest(
									iMaxPacketLength, 
									aBackup,
									aCreate,
									iConnectionIDHeader,
									ensureRequestHeaders(aHeaders)), new Response(iMaxPacketLength)).getHeaders();
	}

	public final HeaderSet delete(HeaderSet aHeaders) throws IOException {
		DEBUG.println("++++++++++++ ClientConnection delete");
		// Sends a PUT with the FINAL bit and no body; requires a successful connect and no running
		// get or put.
		if ((iConnectResponseCode == OBEX.RC_SUCCESS_FINAL) && (iState.getState() == CONNECTED)) return request(PUT | FINAL, aHeaders).getHeaders(); 
		else throw new IOException();
	}

	public final javax.obex.Operation get(HeaderSet aHeaders) throws IOException {

		DEBUG.println("++++++++++++ ClientConnection get");
		// The header type is checked before the state changes, so a bad argument leaves the
		// session CONNECTED.
		if ((aHeaders != null) && (!(aHeaders instanceof RequestHeaders))) {

			throw new IllegalArgumentException();
		}
		iState.ensureStateAndSet(CONNECTED,GETTING);
		// GET carries the FINAL bit from its first packet, while put starts without it and adds
		// FINAL only at the end.
		return new ClientGetOperation(this, GET | FINAL, GETTING, (RequestHeaders) aHeaders, iMaxPacketLength);

	}

	public final javax.obex.Operation put(HeaderSet aHeaders) throws IOException {
		DEBUG.println("++++++++++++ ClientConnection put");


		if ((aHeaders != null) && (!(aHeaders instanceof RequestHeaders))) {

			throw new IllegalArgumentException();
		}
		iState.ensureStateAndSet(CONNECTED,PUTTING);

		return new ClientPutOperation(this, PUT, PUTTING, (RequestHeaders) aHeaders, iMaxPacketLength);


	}

	/**
	 * The finally block means the state never stays in the transitional value: it becomes
	 * aFinalState on success or ERROR when an exception passes through.
	 */
	Response request(	int aRequiredState, 
						int aTransitionState,
						int aFinalState,
						Request aRequest, 
						Response aResponse) throws IOException {


		iState.ensureStateAndSet(aRequiredState,aTransitionState);
		boolean completed = false;
		Response response;
		try {
			request(aRequest , aResponse);
			completed = true;
			response = aResponse;
		} finally {
			iState.ensureStateAndSet(aTransitionState, (completed ? aFinalState : ERROR));
		}
		return response;
	}

	private Response request(int aOperation, HeaderSet aHeaders) throws IOException {
		return request(CONNECTED, REQUESTING, CONNECTED,
				new Request(	iMaxPacketLength,
								aOperation, 
								iConnectionIDHeader,
								ensureRequestHeaders(aHeaders)), new Response(iMaxPacketLength));
	}

	/**
	 * Returns the last response code; the response object is filled in place for the caller.
	 */
	private int request(Request aRequest, Response aResponse) throws IOException {
		int authRetries = 0;
		while (true) {
			// Runs on every pass, so challenge headers added to the request by an earlier retry
			// are included too.
			aRequest.getHeaders().getHeaders(Header.AUTH_CHALLENGE_ID,iPendingAuthenticationChallenges );
			DEBUG.println(">>>>>\t\t++++++++++++++++++=ClientConnection.request writeRequest");

			writeRequest(aRequest);
			DEBUG.println(">>>>>\t\t+ClientConnection.request readResponse");
			readResponse(aResponse);
			DEBUG.println(">>>>>\t\t- ClientConnection.request readResponse");
			boolean authPassed = false;

			// Any exception from handleAuthentication counts as a failure, and a failure throws
			// IOException before the response code is looked at.
			try {authPassed =handleAuthentication(aResponse.getHeaders());} catch (Exception exe){
				authPassed = false;
				System.out.println("Authentication Failed: "+exe.toString());
			}
			
			if (!authPassed) {
				DEBUG.println(">>>>>>>>>>>\tserver is not authenticated");
				throw new IOException("server is not authenticated");
			}

			int rc = aResponse.getResponseCode();
			DEBUG.println(">>>>>\t\t+ ClientConnection.request getResponseCode: 0x"+ Integer.toHexString(rc));
			// the server asks for authentication: answer the challenge and resend, at most 5 times
			if ((rc == OBEX.RC_UNAUTHORIZED_FINAL) && (iAuthenticator != null) && (authRetries < MAX_AUTH_RETRIES)) {
				DEBUG.println(">>>>>\t\t!!!! auth challenge from server authRetries: " + authRetries);
				if (aResponse.getHeaders().find(Header.AUTH_CHALLENGE_ID) != null) {
				}
				DEBUG.println(">>>>>\t\tResponse contained AUTH CHALLENGE ID");
				this.authenticationChallenges(aResponse.getHeaders(), aRequest.getHeaders());
				authRetries++;
				aRequest.refresh();
				aResponse.reset();
			} else {
				DEBUG.println(">>>>>\t\t+ rif ((rc == OBEX.RC_CONTINUE_FINAL) || (rc == OBEX.RC_SUCCESS))");
				// Codes other than continue and success are not thrown here; callers such as
				// connect inspect them.
				if ((rc == OBEX.RC_CONTINUE_FINAL) || (rc == OBEX.RC_SUCCESS)) {
					DEBUG.println(">>>>>\t\t+ rif ((rc == OBEX.RC_CONTINUE_FINAL) || (rc == OBEX.RC_SUCCESS)):  ");
					Headers respHead=aResponse.getHeaders();		
					respHead.find(Header.CONNECTION_ID_ID);
	
				}else{
					DEBUG.println(">>>>>\t\t+ rif ((rc == OBEX.RC_CONTINUE_FINAL) || (rc == OBEX.RC_SUCCESS)): FAIL");
				}
				
				DEBUG.println(">>>>>\t\t--------------=ClientConnection.request rc :" + rc);
				return rc;
			}
		}
	}

	/**
	 * Continuation packets carry no connection ID header, unlike the first packet; the operation
	 * decides from the response whether it is finished.
	 */
	void continueOperation(ClientOperation aOperation) throws IOException {
		DEBUG.println("ClientConnection.continueOperation(...)");
		Response response = new Response(iMaxPacketLength);
		request(new Request(iMaxPacketLength, aOperation.getOperation(), null, aOperation.getRequestHeaders()), response);
		aOperation.handleResponse(response);
		
	}

	/**
	 * Moves from the operation's state through ABORTING and ends CONNECTED, or ERROR if the
	 * exchange throws.
	 */
	void abortOperation(int aConnectionState) throws IOException {
		DEBUG.println("+ ClientConnection.abortOperation()");
		request(aConnectionState, ABORTING, CONNECTED, new Request(iMaxPacketLength, ABORT, iConnectionIDHeader, null),
				new Response(iMaxPacketLength));
		DEBUG.println("- ClientConnection.abortOperation()");
		
	}

	/**
	 * Only returns the state to CONNECTED; nothing is sent.
	 */
	void endOperation(int aOperation, int aConnectionState) throws IOException {
		DEBUG.println("ClientConnection.endOperation()");
		iState.ensureStateAndSet(aConnectionState,CONNECTED);
	}

	Response endOperation(int aOperation, int aConnectionState, RequestHeaders aRequestHeaders) throws IOException {
		DEBUG.println("ClientConnection.endOperation(...)");
		Request request = new Request(iMaxPacketLength, aOperation, iConnectionIDHeader, aRequestHeaders);
		Response response = new Response(iMaxPacketLength);
		// Required and transitional states are the same, so the state stays GETTING or PUTTING
		// during the final exchange and then becomes CONNECTED.
		request(aConnectionState, aConnectionState, CONNECTED, request, response);
		return response;

	}

	private void readResponse(Response aResponse) throws IOException {
		DEBUG.println("ClientConnection.readResponse() + ");
		aResponse.read(iTransportInput);
		DEBUG.println("ClientConnection.readResponse() - ");

	}

	private void writeRequest(Request aRequest) throws IOException {
		DEBUG.println("ClientConnection.writeRequest()");
		aRequest.write(iTransportOutput);
		// Flushed so the whole packet is sent before readResponse blocks waiting for the answer.
		iTransportOutput.flush();

	}

	/**
	 * Unlike ClientOperation's version, null is accepted here and no copy is made.
	 */
	private RequestHeaders ensureRequestHeaders(HeaderSet aHeaders) {
		if (aHeaders == null) return null;
		if (aHeaders instanceof RequestHeaders) return (RequestHeaders) aHeaders;
		DEBUG.println("aHeaders ! instanceof RequestHeaders IllegalArgumentException");
		throw new IllegalArgumentException();
	}
}
