package com.galrara.javax.obex;

public final class OBEX {
	// No instances
	private OBEX() {
	}

	/**
	 * The Final bit indicates the last packet of a request. The response code
	 * on the final packet indicates the final response to the request.
	 * <P>
	 * For example, a response code of RC_CONTINUE_FINAL would indicate that a
	 * request was successful, but was broken into several smaller packets for
	 * transmission. The "final" response code only comes with the last packet.
	 */
	public static final int FINAL_BIT = 0x80;

	/** Response Code -- Continue */
	public static final int RC_CONTINUE = 0x10;

	/** Response Code -- Continue Final */
	public static final int RC_CONTINUE_FINAL = RC_CONTINUE
			| FINAL_BIT;

	/** Response Code -- Success */
	public static final int RC_SUCCESS = 0x20;

	/** Response Code -- Success Final */
	public static final int RC_SUCCESS_FINAL = RC_SUCCESS
			| FINAL_BIT;
	
	/** Response Code -- Created  */
	public static final int RC_CREATED = 0x21;
	
	/** Response Code -- Unauthorized  */
	public static final int RC_UNAUTHORIZED = 0x41;
	
	public static final int RC_UNAUTHORIZED_FINAL = RC_UNAUTHORIZED
	| FINAL_BIT;

	/** Response Code -- Forbidden */
	public static final int RC_FORBIDDEN = 0x43;

	/** Response Code -- Internal Server Error */
	public static final int RC_INTERNAL_ERROR = 0x50;

	/** Response Code -- Not Implemented */
	public static final int RC_NOT_IMPLEMENTED = 0x51;
}
