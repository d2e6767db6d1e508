/*
 * Provides a connection object that hands out one input stream and one output stream, each built
 * over a byte source or byte sink that a subclass supplies. Every open method locks on
 * iStreamConnetionState, then refuses with IOException in three cases: the state is CLOSED, a
 * stream for that direction already exists, or the subclass returned null from getSource or
 * getSink. The data forms wrap the same field as the plain forms, so each direction can be opened
 * once in total, whichever form is chosen. Subclasses make the streams available by overriding the
 * two getters and mark the end by setting CLOSED.
 */
package com.galrara.javax.obex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

public abstract class ByteStreamConnection implements StreamConnection {
	/**
	 * Doubles as the lock for every open and for close, so a stream cannot be opened while another
	 * thread is changing the state; only the CLOSED value is tested here.
	 */
	protected ConnectionState iStreamConnetionState = new ConnectionState(0);
	protected DataInputStream iDataInputStream;
	protected DataOutputStream iDataOutputStream;
	protected InputStream iInputStream;
	protected OutputStream iOutputStream;
	/**
	 * Set by either output open just before the stream is built and never cleared in this class.
	 */
	protected boolean iOutputStreamOpened;

	protected ByteStreamConnection() {
	}

	/**
	 * Subclasses call this before acting; taking the same lock means a CLOSED set by a concurrent
	 * close is seen.
	 */
	protected void ensureOpen() throws IOException {
		synchronized (iStreamConnetionState) {
			if (iStreamConnetionState.getState() == ConnectionState.CLOSED) {
				DEBUG.println("ByteStreamConnection ensureOpen we are closed throw IOException!");
				throw new IOException("Connection closed");
			}
		}
	}

	/**
	 * The default null makes every input open fail, so a subclass must override this (and getSink)
	 * to allow streams.
	 */
	protected ByteSource getSource() {
		return null;
	}

	protected ByteSink getSink() {
		return null;
	}

	/**
	 * Only logs under the lock; subclasses that really close, such as ClientOperation, set CLOSED
	 * themselves and then call this.
	 */
	public void close() throws IOException {
		synchronized (iStreamConnetionState) {
			DEBUG.println("ByteStreamConnection close() +  iStreamConnetionState.getState()" + iStreamConnetionState.getState());
		}

	}

	public DataInputStream openDataInputStream() throws IOException {

		DEBUG.println("ByteStreamConnection openDataInputStream +  iConnetionState.getState()" + iStreamConnetionState.getState());
		synchronized (iStreamConnetionState) {
			ByteSource source = getSource();
			// The non-null check on iInputStream also covers a stream opened by openInputStream,
			// so a second open of either form throws.
			if ((iStreamConnetionState.getState() == ConnectionState.CLOSED) || (iInputStream != null) || (source == null)) {
				throw new IOException();
			}
			iInputStream = new ByteSourceStream(source);
			iDataInputStream = new DataInputStream(iInputStream);
			DEBUG.println("ByteStreamConnection openDataInputStream - ");
			return iDataInputStream;
		}

	}

	/**
	 * Shares iInputStream with openDataInputStream, so after either succeeds the other throws.
	 */
	public InputStream openInputStream() throws IOException {
		DEBUG.println("ByteStreamConnection openInputStream +  iConnetionState.getState()" + iStreamConnetionState.getState());
		synchronized (iStreamConnetionState) {
			ByteSource source = getSource();

			if ((iStreamConnetionState.getState() == ConnectionState.CLOSED) || (iInputStream != null) || (source == null)) {
				throw new IOException();
			}
			iInputStream = new ByteSourceStream(source);
			DEBUG.println("ByteStreamConnection openInputStream - ");
			return iInputStream;
		}

	}

	public DataOutputStream openDataOutputStream() throws IOException {

		DEBUG.println("ByteStreamConnection openDataOutputStream + ");
		synchronized (iStreamConnetionState) {
			ByteSink sink = getSink();

			if ((iStreamConnetionState.getState() == ConnectionState.CLOSED) || (iOutputStream != null) || (sink == null)) {
				throw new IOException("ByteStream Connetion not ready");
			}
			iOutputStreamOpened = true;
			iOutputStream = new ByteSinkStream(sink);
			iDataOutputStream = new DataOutputStream(iOutputStream);
			DEBUG.println("ByteStreamConnection openDataOutputStream - ");
			return iDataOutputStream;
		}
	}

	public OutputStream openOutputStream() throws IOException {

		DEBUG.println("ByteStreamConnection openOutputStream + ");
		synchronized (iStreamConnetionState) {
			ByteSink sink = getSink();
			DEBUG.println("ByteStreamConnection openOutputStream:  " + iStreamConnetionState.getState() + " , " + iOutputStream + " , "
					+ sink);
			// Same three refusals as the data form; an earlier openDataOutputStream leaves
			// iOutputStream set and makes this throw.
			if ((iStreamConnetionState.getState() == ConnectionState.CLOSED) || (iOutputStream != null) || (sink == null)) {
				throw new IOException();
			}
			iOutputStreamOpened = true;
			iOutputStream = new ByteSinkStream(sink);
			DEBUG.println("ByteStreamConnection openOutputStream - ");
			return iOutputStream;
		}
	}

}
