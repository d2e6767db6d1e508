/*
 * Buffers the body bytes of a single operation in both directions around the abstract
 * continueOperation, which subclasses implement to exchange packets. When reading, getBodyHeaders
 * loads iBuffer from received body headers and readBytes copies from it, using iNoBytesInBuffer as
 * a read cursor. When writing, writeBytes fills iBuffer and uses iNoBytesInBuffer as a fill count.
 * Once iCapacity is reached, it drains the buffer in chunks described by iNoBytesToSend and
 * iSendOffSet. iCompleted is shared by both paths and stops further calls to continueOperation.
 */
package com.galrara.javax.obex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.obex.HeaderSet;

abstract class Operation extends ByteStreamConnection 
implements javax.obex.Operation {

	protected static final int ACTIVE = 1;
	
	protected static final int ABORTED = 2;
	
	protected static final int COMPLETED = 4;
	
	// Operation internal state
	protected int iLocalState;
	
	protected int iOperation;
	
	// State of operation inherited from connection
	protected int iConnectionState;

	protected boolean iCompleted;
	
	protected Headers iHeadersIn;

	protected Headers iHeadersOut;

	protected String iType;

	protected long iLength;

	protected int iMaxPacketLength;

	protected byte[] iBuffer;

	protected int iCapacity;

	protected int iBufferLength;

	protected int iNoBytesInBuffer;

	protected int iNoBytesToSend;

	protected int iSendOffSet;

	
	/**
	 * iLength starts at -1, which getLength returns while the length is unknown. iBuffer and
	 * iCapacity are left unset here.
	 */
	protected Operation(int aMaxPacketLength, int aOperation, int aConnectionState) 
	{
		iOperation = aOperation;
		iConnectionState = aConnectionState;
		iLength = -1;
		iMaxPacketLength = aMaxPacketLength;
	}

	public final String getEncoding() 
	{
		// Encoding is not supported
		return null;
	}

	public final long getLength() 
	{
		return iLength;
	}

	public final String getType() {
		return iType;
	}

	abstract protected void continueOperation() throws IOException;
	
	/**
	 * Collects body headers first and end-of-body headers after them. All the collected bytes then
	 * land in iBuffer with the read cursor reset to zero. For example, body headers of 3 and 5
	 * bytes give an 8-byte buffer.
	 */
	protected void getBodyHeaders(Headers aHeaders) throws IOException{

		Vector bodyHeaders = new Vector();

		// Retrieve any non end of body headers, and an end of body that follows them
		aHeaders.getHeaders(Header.BODY_ID, bodyHeaders);
		// End-of-body is only added here when a body header exists, so that case 0 below can
		// detect a lone end-of-body.
		if (bodyHeaders.size() > 0) aHeaders.getHeaders(Header.END_BODY_ID, bodyHeaders);
		
		int nBodyHeaders = bodyHeaders.size();
		
		ByteSequenceHeader bh;
		switch (nBodyHeaders) 
		{
		// A lone end-of-body header is the last chunk. Setting iCompleted makes readBytes return
		// -1 once this buffer is drained, instead of continuing the operation.
		case 0:
			// Retrieve end of body headers
			aHeaders.getHeaders(Header.END_BODY_ID, bodyHeaders);
			if (bodyHeaders.size() == 1) 
			{
				bh = (ByteSequenceHeader) bodyHeaders.elementAt(0);
				iBuffer = (byte[]) bh.iRawValue;
				iBufferLength = iBuffer.length;
				iNoBytesInBuffer = 0;				
				iCompleted = true;
			}
			break;
		// The header's raw array becomes the buffer itself, with no copy made.
		case 1:
			// Get body
			bh = (ByteSequenceHeader) bodyHeaders.elementAt(0);
			
			iBuffer = (byte[])bh.iRawValue;
			iBufferLength = iBuffer.length;
			iNoBytesInBuffer = 0;	
			
			break;
		default:
			// Multiple body headers are joined in their order
			final ByteArrayOutputStream bodies = new ByteArrayOutputStream();
	        for (int i = 0; i < nBodyHeaders; i++) {
	            final ByteSequenceHeader bsh = (ByteSequenceHeader) bodyHeaders.elementAt(i);
	            final byte[] body = (byte[]) bsh.iRawValue;
	            bodies.write(body, 0, body.length);
	        }
			iBuffer = bodies.toByteArray();
			iBufferLength = iBuffer.length;
			iNoBytesInBuffer = 0;
		}
	}
	
	/**
	 * The headers are copied through the RequestHeaders or ResponseHeaders copy constructor,
	 * replacing any earlier outgoing set. Any other HeaderSet implementation is rejected with
	 * IllegalArgumentException.
	 */
	public final void sendHeaders(HeaderSet aHeaders) throws IOException 
	{
		DEBUG.println ("Operation SendHeaders ++++++++++++++++++++++=+");
		DEBUG.println ("Operation SendHeaders ensureOpen()");
		ensureOpen();
		DEBUG.println ("Operation SendHeaders ensureNotEnded()");
		ensureNotEnded();
		
		if (aHeaders == null) {
			DEBUG.println ("Operation SendHeaders aHeaders == null");
			throw new NullPointerException();
		}
		
		if (aHeaders instanceof RequestHeaders) {
			iHeadersOut = new RequestHeaders((RequestHeaders)aHeaders);
		}
		else if (aHeaders instanceof ResponseHeaders) {
			iHeadersOut = new ResponseHeaders((ResponseHeaders)aHeaders);
		}
		else {
			throw new IllegalArgumentException();
		}
		DEBUG.println ("Operation SendHeaders -");
	}

	/**
	 * Returns at most aLength bytes from the unread part of iBuffer. For example, with
	 * iBufferLength 10, cursor 4 and aLength 8, it copies 6 bytes and moves the cursor to 10. The
	 * next call then has to continue the operation.
	 */
	public int readBytes(byte[] aBuffer, int aOffset, int aLength)
			throws IOException 
			{
		
		DEBUG.println("===== + Operation.readBytes: aOffset: " + aOffset + " aLength: " + aLength + " iCapacity: "  + iCapacity);
		boolean readCompleted = false;
		
			//Check if this stream is closed
		ensureOpen();
		
				DEBUG.println("===== Operation.readBytes: iBufferLength " + iBufferLength);
				int nBytesAvailable = iBufferLength - iNoBytesInBuffer;
				
				// Continue the operation until bytes arrive or it ends: a packet may carry
				// headers only
				while(nBytesAvailable == 0 && !iCompleted) 
				{
						DEBUG.println("=====+ Operation.readBytes: continueOperation");
						continueOperation ();
						DEBUG.println("=====- Operation.readBytes: continueOperation");
						// Update capacity now we have filled the buffer
						nBytesAvailable = iBufferLength - iNoBytesInBuffer;
				}
		
				
				// Are there any bytes available?
				readCompleted = true;
				
				if (nBytesAvailable != 0) 
				{
						final int nBytesToCopy = nBytesAvailable > aLength ? aLength : nBytesAvailable;
						System.arraycopy(iBuffer, iNoBytesInBuffer, aBuffer, aOffset, nBytesToCopy);
						iNoBytesInBuffer += nBytesToCopy;
					
						DEBUG.println(" => " + nBytesToCopy);
						DEBUG.println("===== - Operation.readBytes:");
						return nBytesToCopy;
					
					
				}
				else
				{
					// Must be at end of operation as no more data
					DEBUG.println(" => -1");
					
					// -1 signals end of stream: the operation is complete and every buffered byte
					// has been read.
					return -1;
				}
			
	}
	
	/**
	 * Grows the array by exactly the shortfall. For example, a length of 8 with 6 bytes used and 5
	 * bytes added gives bufferLeft 2, a new length of 11, and the bytes written at offset 6.
	 */
	private void addBytesToBuffer(byte[] aBytes, int aOffset, int aLength)
	{
		//does the buffer have capacity
				final int bufferLeft = iBuffer.length - iNoBytesInBuffer;
				
				int offSet = iNoBytesInBuffer > 0 ? iNoBytesInBuffer : 0;
				if(bufferLeft < aLength) {
					
					//grow buffer
					final byte[] newArray = new byte[iBuffer.length + (aLength - bufferLeft)];
					System.arraycopy(iBuffer, 0, newArray, 0, iBuffer.length);
					offSet = iBuffer.length - bufferLeft;
					iBuffer = null;
					iBuffer = newArray;
				}
				
				System.arraycopy(aBytes, aOffset, iBuffer, offSet, aLength);
				iNoBytesInBuffer += aLength;
	}
	 
	public void writeBytes(byte[] aBytes, int aOffset, int aLength) throws IOException
	{
		DEBUG.println("=====Operation.writeBytes: aOffset: " + aOffset + " aLength: " + aLength + " iCapacity: "  + iCapacity);
		// streams closed
		ensureOpen();
		// Is there a buffer allocated?
		ensureBuffer();

		addBytesToBuffer(aBytes, aOffset, aLength);
		
		// Drains in chunks of at most iCapacity. For example, capacity 4 and 10 buffered bytes
		// give chunks of 4, 4 and 2, with iSendOffSet at 0, 4 and 8 for each continueOperation
		// call. Writes smaller than capacity stay buffered.
		if(iNoBytesInBuffer >= iCapacity) {
			while(iNoBytesInBuffer > 0 && !iCompleted) {
				iNoBytesToSend = (iNoBytesInBuffer > iCapacity ? iCapacity : iNoBytesInBuffer);
				iNoBytesInBuffer -= iNoBytesToSend;
				DEBUG.println("=====Operation.writeBytes: + continueOperation() iNoBytesInBuffer " + iNoBytesInBuffer + " , iCapacity " + iCapacity);	
				continueOperation ();
				DEBUG.println("=====Operation.writeBytes: - continueOperation()");
				
				iSendOffSet += iNoBytesToSend;
		
			}
			
			// Dropping the buffer makes ensureBuffer allocate a fresh iCapacity array on the next
			// write.
			iBuffer = null;
			iNoBytesInBuffer = 0;
			iNoBytesToSend = 0;
			iSendOffSet = 0;
		}

		DEBUG.println("=====Operation.writeBytes - buffer left iOffset : " + " " + iNoBytesInBuffer);

	}
	
	private void ensureBuffer() {
		if (iBuffer == null) {
			iBuffer = new byte[iCapacity];
		}
	}
	
	/**
	 * Once the operation has completed, no further headers can be sent.
	 */
	protected void ensureNotEnded() throws IOException {
		if (iCompleted) {
			DEBUG.println("ensureNotEnded we are completed throw IOException!");
			throw new IOException();
		}
	}
	
	protected int getConnectionState() {
		return iConnectionState;
	}
	protected int getOperation() {
		return iOperation;
	}
	protected boolean isComplete(){
		return iCompleted;
	}
	
	public abstract int getResponseCode() throws IOException;
	
	public abstract HeaderSet getReceivedHeaders() throws IOException;

	public abstract void abort() throws IOException;


}
