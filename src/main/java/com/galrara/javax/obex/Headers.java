package com.galrara.javax.obex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.Vector;

import javax.obex.HeaderSet;

abstract class Headers implements HeaderSet {
	// Vector of Headers
	protected Vector iHeaders;
	
	/** Length of all Header data */
	protected int iLength;
	/** Total count of headers */
	protected int iHeaderCount;
	/** Count of headers visible in the application */
	protected int iVisibleHeaderCount;

	protected Headers() {
		// Explicitly create vector
		iHeaders = new Vector();
	}
	
	public int headerCount() {
		return iHeaderCount;
	}

	public final Object getHeader(int aHeaderID) throws IOException {
		Object ret = null;
		Header h;
		
		DEBUG.println("+ Headers getHeader aHeaderID: " + aHeaderID);
		
		// Must be valid header id
		Header.ensureHeaderID(aHeaderID);

		synchronized (iHeaders) {
			h = find(aHeaderID);
			ret = (h != null) ? h.iRawValue : null;
			DEBUG.println("- Headers getHeader aHeaderID ret: " + ret);
			return (h != null) ? h.getValue() : null;
		}
	}

	public final void setHeader(int aHeaderID, Object aHeaderValue) {
		
		DEBUG.println("+ Headers.setHeader aHeaderID: " +aHeaderID + " value: " + aHeaderValue);
		DEBUG.println("Headers.setHeader  ensureHeaderID ");
		// Must be valid header id
		Header.ensureHeaderID(aHeaderID);
		Header.ensureValidHeader(aHeaderID, aHeaderValue);
		
		Header h = null;
		synchronized (iHeaders) {

			// Remove existing header that matches
			//Remove first occurrence
			for(int i=0; i<iHeaderCount; i++){
			h = (Header)iHeaders.elementAt(i);
				if(h.iId == aHeaderID){
					DEBUG.println("Headers.setHeader already exists remove");
					remove(h);
					break;
				}
			}
			DEBUG.println("Headers.setHeader  append(Header.makeHeader(aHeaderID, aHeaderValue)) + ");

			// if null value dont add/append
			if (aHeaderValue != null) {
				append(Header.makeHeader(aHeaderID, aHeaderValue));
			}
		
		
		DEBUG.println("Headers.setHeader  append(Header.makeHeader(aHeaderID, aHeaderValue))  ");
		}
		DEBUG.println("- Headers.setHeader  ");
	}

	public final int[] getHeaderList() throws IOException {
		
		synchronized(iHeaders)
		{
			if (iVisibleHeaderCount > 0) {
				// Create exact size array of visible ID's
				int[] ids = new int[iVisibleHeaderCount];
				// Current array position
				int index = 0;
				for (int i = 0; i < iHeaderCount; i++) {
					int id = ((Header) iHeaders.elementAt(i)).iId;
					// Check visibility
					if (isVisible(id)) {
						ids[index++] = id;
					}
				}
				return ids;
				
			} 
			else {
				return null;
			}
		} // synchronized

	}

	public void createAuthenticationChallenge(String aRealm,
			boolean aUserID, boolean aAccess) {
		
		DEBUG.println("createAuthenticationChallenge + ");
		try {
			byte[] nonce = OBEXConnection.makeNonce();
			AuthenticationChallenge challenge = 
				new AuthenticationChallenge(nonce, aRealm, aUserID, aAccess);
			append(challenge);
		}
		// Shouldn't get any exceptions
		catch (IOException ioex) {
			throw new RuntimeException(ioex.toString());
		}
		DEBUG.println("createAuthenticationChallenge - ");
	}

	// Leave this abstract to enforce visibility
	public abstract int getResponseCode() throws IOException;

	// Declare all other methods package private
	// Append a header to end of list
	void append(Header aHeader) {
		DEBUG.printlnVerbose("Headers append id:" + aHeader.iId + " +");
		
		
		iHeaders.addElement(aHeader);
		iHeaderCount++;
		// Only interested to know about visible headers
		if (isVisible(aHeader.iId)) 
		{
			iVisibleHeaderCount++;
		}
		
		//add length
		iLength += aHeader.getLength();
		
		DEBUG.printlnVerbose("Headers append - ");
		
	}
	
	void remove(Header aHeader) {
		// Update counts
		iHeaderCount--;
		if (isVisible(aHeader.iId)) 
		{
			iVisibleHeaderCount--;
		}
		
		// Remove length
		iLength -= aHeader.getLength();
		
		// Remove the header
		iHeaders.removeElement(aHeader);
	}
	
	Header find(int aHeaderID) {
		
		//Find the Header
		Header h;
		DEBUG.printlnVerbose("+ Headers find id : " + aHeaderID + " iHeaderCount " + iHeaderCount);
		for(int i=0; i<iHeaderCount; i++) {
				DEBUG.printlnVerbose("elementAt: " + i);
			h = (Header)iHeaders.elementAt(i);
			if(h.iId == aHeaderID) {
				DEBUG.printlnVerbose("- Headers find found : " + h.iId);
				return h;
			}
		}
		DEBUG.printlnVerbose("- Headers find \treturn null ");
		return null;
	}
	
	void getHeaders(int aHeaderID, Vector aList) {

			//Find all the headers
			Header h;
			for(int i=0; i<iHeaderCount; i++) {
				h = (Header) iHeaders.elementAt(i);
				if(h.iId == aHeaderID) {
					// we found one add it to arg list
					aList.addElement(h);
				}
			}
		}
	
	void insertAt(Header aHeader, int aIndex) {
		iHeaders.insertElementAt(aHeader, aIndex);
		
	}

	int getLength() {
		return iLength;
	}
	
	void clear() {
		iHeaders.removeAllElements();
		
	}
	
	final void read(DataInput aInput, int aLength) throws IOException {

		DEBUG.printlnVerbose("+Headers.read: iLength " + iLength + " aLength " + aLength);
		// Read headers until we have read required length in bytes
		while (iLength < aLength) {
			append(Header.read(aInput));
		}
		DEBUG.printlnVerbose("-Headers.read: iLength");
	}

	final void write(DataOutput aOutput) throws IOException {

DEBUG.println("+Headers.write iHeaderCount: "+ iHeaderCount);

		// Write all headers to the DataOutput stream
		// Note if no bytes are written then aOutput will contain no data
		for(int i=0; i< iHeaderCount; i++) {
			((Header)iHeaders.elementAt(i)).write(aOutput);
		}
		
	DEBUG.println("-Headers.write");
	}

	protected void copy(Headers aOriginal) {
		
		synchronized(aOriginal.iHeaders)
		{
			iLength = aOriginal.iLength;
			iHeaderCount = aOriginal.iHeaderCount;
			iVisibleHeaderCount = aOriginal.iVisibleHeaderCount;
			for(int i=0; i<iHeaderCount; i++) {
				iHeaders.addElement(aOriginal.iHeaders.elementAt(i));
			}
		}
	}

	private static boolean isVisible(int aHeaderID) {
		// Determine if headers are visible and hence
		// the application is interested
		switch (aHeaderID) {
		case NAME:
		case DESCRIPTION:
		case TYPE:
		case TIME_ISO_8601:
		case TARGET:
		case HTTP:
		case WHO:
		case APPLICATION_PARAMETER:
		case OBJECT_CLASS:
		case COUNT:
		case LENGTH:
		case TIME_4_BYTE:
			return true;
		}
		// and the user-defined ids, 0x30-0x3F in each of the four encodings
		return (aHeaderID & ~Header.TYPE_BITS_MASK) >= Header.USER_ID_BEGIN_RANGE;
	}
}
