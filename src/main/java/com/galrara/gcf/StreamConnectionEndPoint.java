package com.galrara.gcf;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;

/**
 * {@code StreamConnectionEndPoint} is an abstract class that can be subclassed to
 * represent an endpoint of a stream-based connection. It extends {@link ConnectionEndPoint}
 * and provides the input and output streams of the connection.
 * 
 * @see com.galrara.gcf.ConnectionEndPoint
 */
public abstract class StreamConnectionEndPoint extends ConnectionEndPoint
    implements StreamConnection {

    static final int BUFFER_SIZE = 512;
    
    protected NativeInputStream iInputStream;

    protected NativeOutputStream iOutputStream;

    protected DataInputStream iDataInputStream;

    protected DataOutputStream iDataOutputStream;

    // this is true if it's a connection for a stream type that supports marking/reseting a stream
    private boolean iSupportMarkAndReset;
    
    // true if the URI scheme of this connection is btspp
    private boolean iIsBtsppConnection;

    private static final String BTSPP_SCHEME = "btspp";

    /**
     * Creates a {@code StreamConnectionEndPoint} with the given server session and URI.
     * 
     * @param session the server session
     * @param uri the URI of the stream connection
     * @param access the access mode (use constants from {@code javax.microedition.io.Connector}
     * @throws IOException if an error creating the underlying native peer occurs
     */
    protected StreamConnectionEndPoint(ConnectionSession session, URI uri, int access)
        throws IOException {
        this(session, uri, access, false);
    }

    /**
     * Creates a {@code StreamConnectionEndPoint} with the given server session and URI,
     * and sets the given field on whether or not to support mark and reset on the stream.
     * 
     * @param session the server session
     * @param uri the URI of the stream connection
     * @param access the access mode (use constants from javax.microedition.io.Connector)
     * @param markSupported true if marking and resetting of the stream is supported
     * @throws IOException if an error creating the underlying native peer occurs
     */
    protected StreamConnectionEndPoint(ConnectionSession session, URI uri, int access,
                                       boolean markSupported) throws IOException {
        // A null URI leaves iIsBtsppConnection false.
        super(session, uri, access);
        this.iSupportMarkAndReset = markSupported;
        this.iIsBtsppConnection = false;
        if (null != uri) {
            String tmpScheme = uri.getProtocol();
            // compareTo == 0 is an exact, case-sensitive match, so only the lowercase "btspp"
            // scheme sets the flag.
            if (0 == tmpScheme.compareTo(BTSPP_SCHEME)) {
                this.iIsBtsppConnection = true;
            }
        }
    }

    /**
     * Marks this stream connection as closing. The underlying connection is only closed
     * once both the input and the output stream are closed or were never opened.
     * 
     * @throws IOException if an I/O error occurs closing the underlying native connection
     */
    public void close() throws IOException {
        synchronized (iCloseOperation.getLock()) {
            // CLOSED is left unchanged; any other state becomes PENDING_CLOSED. cancelRead and
            // cancelWrite call close() again when the state is PENDING_CLOSED.
            if (iState != CLOSED) {
                iState = PENDING_CLOSED;
            }
            boolean inputClosed = iInputStream == null || iInputStream.isClosed();
            boolean outputClosed = iOutputStream == null || iOutputStream.isClosed();
            // If a stream is still open, this call only records the state. The native connection
            // is closed by a later close() once both streams are closed.
            if (inputClosed && outputClosed) {
                super.close();
            }
        }
    }

    /**
     * Closes both streams if opened, then invokes the super method.
     */
    public void registeredFinalize() {
        // Stream close errors are ignored so that super.registeredFinalize always runs.
        if (iInputStream != null) {
            try {
                iInputStream.close();
            } catch (IOException e) {
                // ignore this exception since we're only cleaning up
            }
        }
        if (iOutputStream != null) {
            try {
                iOutputStream.close();
            } catch (IOException e) {
                // ignore this exception since we're only cleaning up
            }
        }
        super.registeredFinalize();
    }

    /**
     * Opens and returns an input stream for a connection and starts reading in native code.
     * 
     * @throws IOException if the connection is closed, the input stream is already open,
     *        or the access mode does not allow reading
     */
    public InputStream openInputStream() throws IOException {
        checkMode(Connector.READ);
        // Locks are taken in this order: read operation monitor, then close lock.
        synchronized (iReadOperation) {
            synchronized (iCloseOperation.getLock()) {
                ensureOpen();
                if (iInputStream != null) {
                    throw new IOException();
                }
                iInputStream = new NativeInputStream(this, iCloseOperation.getLock(),
                                                     iSupportMarkAndReset, iIsBtsppConnection);
                // After the native read starts, the result is set to Integer.MAX_VALUE to mark a
                // read as pending. readBytes then waits and available returns 0 until the read
                // completes.
                _startReading(iNativePeerHandle);
                iReadOperation.setResult(Integer.MAX_VALUE);
            }
        }
        return iInputStream;
    }
    
    /**
     * Native peer method that starts reading from the connection
     */
    private native void _startReading(int nativePeerHandle);
    
    /**
     * Opens and returns a DataInput stream for a connection.
     * 
     * @throws IOException if the connection is closed, the stream is already open,
     *        or the access mode does not allow reading
     */
    public DataInputStream openDataInputStream() throws IOException {
        checkMode(Connector.READ);
        synchronized (iCloseOperation.getLock()) {
            ensureOpen();
            if (iDataInputStream != null) {
                throw new IOException();
            }
            // openInputStream throws if iInputStream is already set. So per connection, only one
            // of openInputStream and openDataInputStream can succeed, and only once.
            iDataInputStream = new DataInputStream(openInputStream());
        }
        return iDataInputStream;
    }

    /**
     * Opens and returns an output stream for a connection.
     * 
     * @throws IOException if the connection is closed, the output stream is already open,
     *        or the access mode does not allow writing
     */
    public OutputStream openOutputStream() throws IOException {
        checkMode(Connector.WRITE);
        synchronized (iCloseOperation.getLock()) {
            ensureOpen();
            if (iOutputStream != null) {
                throw new IOException();
            }
            iOutputStream = new NativeOutputStream(this, iCloseOperation.getLock());
        }
        return iOutputStream;
    }

    /**
     * Opens and returns a {@code DataOutputStream} for a connection.
     * 
     * @throws IOException if the connection is closed, the stream is already open,
     *        or the access mode does not allow writing
     */
    public DataOutputStream openDataOutputStream() throws IOException {
        checkMode(Connector.WRITE);
        synchronized (iCloseOperation.getLock()) {
            ensureOpen();
            if (iDataOutputStream != null) {
                throw new IOException();
            }
            // openOutputStream rejects a second call, so only one of openOutputStream and
            // openDataOutputStream can succeed per connection.
            iDataOutputStream = new DataOutputStream(openOutputStream());
        }
        return iDataOutputStream;
    }

    /**
     * Gets the number of bytes ready for reading without blocking.
     * If the completed read operation ended with an error, it is thrown from this method.
     */
    final int available() throws IOException {
        int result = 0;
        int readOperationResult = iReadOperation.getResult();
        // Both a pending read (Integer.MAX_VALUE) and end of stream (-25) report 0 bytes. Any
        // other result goes through checkError and is returned as the count without being
        // consumed.
        if ((readOperationResult != Integer.MAX_VALUE) && (readOperationResult != -25)) {
            checkError(readOperationResult);
            result = readOperationResult;
        }
        return result;
    }
    
    /**
     * Waits for the pending native read to complete, then copies the received data into
     * the given array through the native peer and marks the read operation as pending again.
     * A result of {@code Integer.MAX_VALUE} means that the read has not completed yet;
     * -25 signals the end of the stream.
     * 
     * @param bytes the byte array to put the read bytes into
     * @return  the number of bytes read, or {@code -1} if the end of the stream has been reached
     * @throws IOException if the read operation failed
     */
    int readBytes(byte[] bytes) throws IOException {
        int result = 0;
        synchronized (iReadOperation.getLock()) {
            synchronized (iReadOperation) {
                // The method waits only if no completed result is stored. A result that is already
                // available is consumed immediately.
                if (iReadOperation.getResult() == Integer.MAX_VALUE) {
                    iReadOperation.waitForCompletion();
                }
                int readOperationResult = iReadOperation.getResult();
                // The result is not reset at end of stream, so every later call also returns -1
                // without waiting.
                if (readOperationResult == -25) {
                    result = -1;
                } else {
                    checkError(readOperationResult);
                    result = readOperationResult;
                    // The native copy holds the close lock so that close() cannot run during
                    // _processRead.
                    synchronized (iCloseOperation.getLock()) {
                        _processRead(iNativePeerHandle, bytes);
                    }
                    // Marks the next read as pending so the next call waits for new data.
                    iReadOperation.setResult(Integer.MAX_VALUE);
                }
            }
        }
        return result;
    }

    /**
     * Native peer method to copy the received data into the given array
     */
    private native void _processRead(int nativePeerHandle, byte[] bytes);
    
    /**
     * Cancels a pending read operation and closes the connection if a close is pending.
     * 
     * @throws IOException if closing the connection fails
     */
    final void cancelRead() throws IOException {
        synchronized (iCloseOperation.getLock()) {
            synchronized (iReadOperation) {
                // The waitForCompletion hook is called only while a read is still pending.
                if (iReadOperation.getResult() == Integer.MAX_VALUE) {
                    this.waitForCompletion();
                }
                _cancelRead(iNativePeerHandle);
            }
            // Completes a close that close() deferred because a stream was still open.
            if (iState == PENDING_CLOSED) {
                close();
            }
            initializeReadData();
        }
    }
    
    /**
     * Called before cancelling a read that has not completed yet; does nothing unless
     * overridden.
     */
    protected void waitForCompletion() {
    }
    
    /**
     * Clearing both fields lets the input streams be opened again, since the open methods reject
     * non-null fields.
     */
    protected void initializeInputStreams() {
        iInputStream = null;
        iDataInputStream = null;
    }
    
    /**
     * Native peer method for cancelling an in-progress read operation.
     * 
     * @param nativePeerHandle the handle to the native peer
     */
    private native void _cancelRead(int nativePeerHandle);

    /**
     * Initializes the stored read data; does nothing unless overridden.
     */
    protected void initializeReadData() {
    }
    
    /**
     * Clearing both fields lets the output streams be opened again.
     */
    protected void initializeOutputStreams() {
        iOutputStream = null;
        iDataOutputStream = null;
    }
    
    /**
     * Cancels a pending write operation and closes the connection if a close is pending.
     * 
     * @throws IOException if closing the connection fails
     */
    public final void cancelWrite() throws IOException {
        synchronized (iCloseOperation.getLock()) {
            synchronized (iWriteOperation) {
                _cancelWrite(iNativePeerHandle);
            }
            if (iState == PENDING_CLOSED) {
                close();
            }
            initializeWriteData();
        }
    }
    
    /**
     * Native peer method for cancelling an in-progress write operation.
     * 
     * @param nativePeerHandle the handle to the native peer
     */
    private native void _cancelWrite(int nativePeerHandle);

    /**
     * Initializes the stored write data; does nothing unless overridden.
     */
    protected void initializeWriteData() {
    }

    /**
     * Writes the given bytes through the native peer, blocking until all of them
     * have been written.
     * 
     * @param bytes a byte array to be written
     * @param offset the offset into the {@code bytes} array
     * @param length the number of bytes in the {@code bytes} array to write beyond the offset
     * @throws IOException if there was an error in native code
     */
    void writeBytes(byte[] bytes, int offset, int length) throws IOException {
        synchronized (iWriteOperation.getLock()) {
            synchronized (iWriteOperation) {
                // With length 0 the loop never runs and _write is never called.
                int nLeftToWrite = length;
                int written = 0;
                int totalWritten = 0;
                int status = 0;
                while (nLeftToWrite > 0) {
                    // The close lock covers only the native call and is released while waiting for
                    // an asynchronous write to finish.
                    synchronized (iCloseOperation.getLock()) {
                        status = _write(iNativePeerHandle, bytes, offset + totalWritten,
                                        nLeftToWrite);
                    }
                    switch (status) {
                        // Integer.MAX_VALUE means the write completes asynchronously. The
                        // completed result is the byte count. Example: length 1000 and a
                        // completion of 512 leave 488, and the next _write starts at offset + 512.
                        case Integer.MAX_VALUE:
                            iWriteOperation.waitForCompletion();
                            written = iWriteOperation.getResult();
                            checkError(written);
                            break;
                        // 1: all written at once; another non-negative status is a byte count.
                        case 1:
                            written = nLeftToWrite;
                            break;
                        default:
                            written = checkError(status);
                            break;
                    }
                    nLeftToWrite -= written;
                    totalWritten += written;
                }
            }
        }
    }

    /**
     * Native peer method that writes the data on the native side.
     * 
     * @param nativePeerHandle the handle to the native peer
     * @param bytes the byte array to write
     * @param offset the offset into the array
     * @param length the number of bytes to write
     * @return the status of the write; {@code Integer.MAX_VALUE} if it completes asynchronously
     */
    private native int _write(int nativePeerHandle, byte[] bytes, int offset, int length);
    
    /**
     * Checks that offset and length are nonnegative and that offset + length does not
     * exceed the length of the array.
     * 
     * @param bytes the byte array to check against
     * @param offset the starting offset into the array to check
     * @param length the number of bytes beyond the offset to check
     * @throws IndexOutOfBoundsException if the parameters are out of range
     */
    static void checkIOParams(byte[] bytes, int offset, int length) {
        // Example: with a 10-byte array, offset 4 and length 6 pass, but length 7 throws. When
        // offset and length are nonnegative, a null array throws NullPointerException from
        // bytes.length.
        if ((offset < 0) || (length < 0) || (offset + length > bytes.length)) {
            throw new IndexOutOfBoundsException();
        }
    }

}
