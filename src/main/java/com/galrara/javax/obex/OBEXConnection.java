package com.galrara.javax.obex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.StreamConnection;
import javax.obex.Authenticator;
import javax.obex.PasswordAuthentication;

abstract class OBEXConnection {

	/** Current connection state */
	protected ConnectionState iState;
	/** Input stream */
	protected DataInputStream iTransportInput;
	/** Output stream */
	protected DataOutputStream iTransportOutput;
	/** Stream connection */
	protected StreamConnection iStreamConnection;
	/** Authenticator */
	protected Authenticator iAuthenticator;
	/** Max packet length for connection */
	protected int iMaxPacketLength;
	/* Connection ID (as header) */
	protected Header iConnectionIDHeader;
	/** Connection ID */
	protected long iConnectionID;
	
	protected Vector iAuthenticationChallenges;

	protected Vector iPendingAuthenticationChallenges;
	
	
	protected OBEXConnection(StreamConnection aConnection, int aInitialState)
			throws IOException 
			{
		super();

		iState = new ConnectionState(aInitialState);
		iStreamConnection = aConnection;
		iConnectionID = -1;

		iTransportInput = iStreamConnection.openDataInputStream();
		iTransportOutput = iStreamConnection.openDataOutputStream();
		
		//used for auth requests
		iAuthenticationChallenges = new Vector();
		iPendingAuthenticationChallenges = new Vector();
	}
	
	public void close() throws IOException 
	{
		// A broken link may fail one close; the others still run
		try {
			iTransportInput.close();
		} finally {
			try {
				iTransportOutput.close();
			} finally {
				iStreamConnection.close();
			}
		}
	}

	public long getConnectionID() {
		return iConnectionID;
	}

	public void setConnectionID(long aID) {
		if (!(aID >= 0 && aID <= 0xFFFFFFFFL)) {
			throw new IllegalArgumentException();
		}
		iConnectionID = aID;
	}


	public void setAuthenticator(Authenticator aAuthenticator) {
		if (aAuthenticator == null) {
			throw new NullPointerException();
		}
		iAuthenticator = aAuthenticator;
	}

	
	// Answer received authentication challenges by adding responses
	protected boolean authenticationChallenges(Headers aChallengeHeaders, 
			Headers aResponseHeaders) throws IOException 
		{
		DEBUG.println("authenticationChallenges +++++++++++++++++++++ ");
		
		AuthenticationChallenge challenge;
		AuthenticationResponse response;
		//get any auth challenge headers
		aChallengeHeaders.getHeaders(Header.AUTH_CHALLENGE_ID, iAuthenticationChallenges);
		int count = iAuthenticationChallenges.size();
		final int initSize = count;
		
		DEBUG.println("authenticationChallenges iAuthenticationChallenges count: " + count);
		
		for (int i = 0; i < count; i++) {
			challenge = (AuthenticationChallenge) iAuthenticationChallenges
					.elementAt(i);

			response = createAuthenticationResponse(challenge);
			if (response != null) {
				DEBUG.println("adding auth reponse header response:" + response);
				DEBUG.println("auth reponse getLength(): " + response.getLength());
				aResponseHeaders.append(response);
				iAuthenticationChallenges.removeElementAt(i);
				count--;
				i--;
			}
		}
		DEBUG.println("authenticationChallenges ----------------------- ");
		return count < initSize;
	}

	protected AuthenticationResponse createAuthenticationResponse(
			AuthenticationChallenge aChallenge) throws IOException {
		DEBUG.println("createAuthenticationResponse ++ ");
		
		
		AuthenticationResponse authResp;
		final byte[] nonce = aChallenge.getNonce();
		
		final boolean userIdRequired = aChallenge.isUserIdRequired();
		
		DEBUG.println("iAuthenticator.onAuthenticationChallenge + ");
		final PasswordAuthentication pa = iAuthenticator.onAuthenticationChallenge(
				aChallenge.getRealm(), userIdRequired, aChallenge.isFullAccess());
		DEBUG.println("iAuthenticator.onAuthenticationChallenge - " );
		// No credentials: the challenge is declined and no response is sent
		if (pa == null) return null;

		//digest from nonce and password
		authResp = new AuthenticationResponse(makeDigest(nonce, pa.getPassword()), 
				pa.getUserName(), nonce);
		
		DEBUG.println("nonce " + new String (nonce));
		DEBUG.println("createAuthenticationResponse -- authResp: " + authResp );
		return authResp;
	}
	
	
	//Now this is for spotting client auth requests
	boolean handleAuthentication(Headers aResponseHeaders) throws IOException {
		DEBUG.println("handleAuthentication() + ");
		//true if we don't require auth at all
		boolean authPassed = true;
		
		if (iPendingAuthenticationChallenges.size() > 0) 
		{
			DEBUG.println("iPendingAuthenticationChallenges.size(): " + iPendingAuthenticationChallenges.size());
			
			for (int ii = 0; ii < iPendingAuthenticationChallenges.size(); ii++) 
				{
				authPassed = false;
				AuthenticationChallenge chall = (AuthenticationChallenge)iPendingAuthenticationChallenges.elementAt(ii);
				// authentication response header
				AuthenticationResponse resp = (AuthenticationResponse)aResponseHeaders.find(Header.AUTH_RESPONSE_ID);
				
				//get credentials
				if(resp == null)
				{
					throw new NullPointerException("No AUTH_RESPONSE_ID in request");
				} 

				// No password means the user is unknown, so the check fails
				byte[] password = iAuthenticator.onAuthenticationResponse(resp.getUserId());
				
				authPassed = password != null && compareDigest(makeDigest(chall.getNonce(), password), resp.getDigest());
				
				DEBUG.println("+ Authorised status =" + authPassed);
				if (authPassed) 
				{
					DEBUG.println("+ Authorised remove pending: " + ii);
					
					iPendingAuthenticationChallenges.removeElementAt(ii);
					ii--;
				}
			}
		}
		DEBUG.println("handleAuthentication() - authPassed: " + authPassed);
		//this is either true if we've already cleared it previously
		//or has been resolved by this latest auth response
		return authPassed;
	}

	/**
	 * Create md5 nonce
	 * 
	 * @return MD5 digest of the current time and a random value
	 */
	static byte[] makeNonce() {

		final Random random = new Random();
		final StringBuffer digest = new StringBuffer();
		long randomValue = random.nextLong();
		long tstamp = System.currentTimeMillis();
		digest.append(tstamp);
		digest.append(':');
		digest.append(randomValue);
		String stringDi = new String(digest);
		return MD5.digest(stringDi.getBytes());
		
	}

	static boolean compareDigest(byte[] aDigestOne, byte[] aDigestTwo){

		boolean equal = true;
		final int length = aDigestOne.length;
		if (length == aDigestTwo.length) {
			for (int ii = 0; ii < length; ii++) {
				if (aDigestOne[ii] != aDigestTwo[ii]) {
					return false;
				}
			}
		} else {
			equal = false;
		}
		
		return equal;
	}

	// MD5 of nonce ':' password
	static byte[] makeDigest(final byte[] aNonce, final byte[] aPassword) {

		final int nonceLength = aNonce.length;
		
		final int passwordLength = aPassword.length;
		final int length = nonceLength + 1 + passwordLength;
		final byte[] bytes = new byte[length];
		
		System.arraycopy(aNonce, 0, bytes, 0, nonceLength);
		bytes[nonceLength] = ':';
		System.arraycopy(aPassword, 0, bytes, nonceLength + 1, passwordLength);
		
		return MD5.digest(bytes);
		
	}

	public int getState() 
	{
		return iState.getState();
	}

	public void setState(int aNewState) 
	{
		iState.setState(aNewState);
	}

	protected static final int CONNECTING = 1;

	protected static final int CONNECTED = 2;

	protected static final int GETTING = 4;

	protected static final int PUTTING = 8;

	protected static final int ABORTING = 16;
	
	protected static final int RESPONDING = 32;
	
	protected static final int REQUESTING = 64;

	protected static final int DISCONNECTING = 128;
	
	protected static final int DISCONNECTED = 256;

	protected static final int ERROR = 512;

	/** Minimum packet length for OBEX support */
	protected static final int MIN_PACKET_LENGTH = 0xFF;

	/** OBEX version number */
	protected static final int OBEX_VERSION = 0x10;

	/** The Abort opcode. */
	protected static final int ABORT = 0xFF;

	/** The Connect opcode. */
	protected static final int CONNECT = 0x80;

	/** The Disconnect opcode. */
	protected static final int DISCONNECT = 0x81;

	/** The Get opcode. */
	protected static final int GET = 0x03;

	/** The Put opcode. */
	protected static final int PUT = 0x02;

	/** The SetPath opcode. */
	protected static final int SET_PATH = 0x85;

	/**
	 * The Final bit indicates the last packet of a request on the sending side.
	 * The response code on the final packet indicates the final response to the
	 * request.
	 * 
	 * For example, a response code of RC_CONTINUE_FINAL would indicate that a
	 * request was successful, but was broken into several smaller packets for
	 * transmission.
	 * The "final" response code only comes with the last packet.
	 */
	
	protected static final int FINAL = 0x80;

	/** An empty byte array */
	protected static final byte EMPTY_BYTE_ARRAY[] = new byte[0];

	protected static final int MAX_AUTH_RETRIES = 5;
}
