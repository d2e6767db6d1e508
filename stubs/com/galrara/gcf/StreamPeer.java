/*
 * Stand-in helper: the peer of a stream end point over any InputStream/OutputStream pair (a
 * socket, a pipe, a file). A reader thread reads up to 512 bytes at a time when the end point
 * asks and reports the count; a write is done at once and its count reported by callback.
 */
package com.galrara.gcf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class StreamPeer extends Peer {
    private final byte[] iBuffer = new byte[512];
    private InputStream iIn;
    private OutputStream iOut;
    private volatile Socket iSocket;
    private int iCount;
    private boolean iArmed;
    private boolean iOutstanding;
    private boolean iCancelled;

    protected StreamPeer(Object aEndPoint, int aServer) {
        super(aEndPoint, aServer);
    }

    /** The streams, once connected. */
    protected final synchronized void attach(InputStream aIn, OutputStream aOut) {
        iIn = aIn;
        iOut = aOut;
        notifyAll();
    }

    /** The streams of a connected socket, which close() closes with them. */
    public final void attach(Socket aSocket) throws IOException {
        iSocket = aSocket;
        attach(aSocket.getInputStream(), aSocket.getOutputStream());
    }

    /** The socket attached, or null. */
    protected final Socket socket() {
        return iSocket;
    }

    public synchronized void startReading() {
        Thread reader = new Thread(this::readLoop, "peer reader");
        reader.setDaemon(true);
        reader.start();
        arm();
    }

    public synchronized void processRead(byte[] aBytes) {
        System.arraycopy(iBuffer, 0, aBytes, 0, iCount);
        arm();
    }

    private void arm() {
        iArmed = true;
        iOutstanding = true;
        notifyAll();
    }

    /** A pending read ends with KErrCancel; a late result is dropped, and no more is read. */
    public synchronized void cancelRead() {
        iCancelled = true;
        notifyAll();
        if (iOutstanding) {
            iOutstanding = false;
            callback("readCompleteCallback", KErrCancel);
        }
    }

    private void readLoop() {
        for (;;) {
            InputStream in;
            synchronized (this) {
                while ((!iArmed || iIn == null) && !iCancelled) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                if (iCancelled) {
                    return;
                }
                iArmed = false;
                in = iIn;
            }
            int status;
            try {
                status = in.read(iBuffer, 0, iBuffer.length);
                if (status < 0) {
                    status = KErrEof;
                }
            } catch (IOException e) {
                status = code(e);
            }
            synchronized (this) {
                if (iCancelled) {
                    return;
                }
                iCount = Math.max(status, 0);
                iOutstanding = false;
                callback("readCompleteCallback", status);
            }
            if (status < 0) {
                return;
            }
        }
    }

    /** Closes both streams and the socket, if any; a pending read ends with KErrCancel. */
    public int close() {
        InputStream in;
        OutputStream out;
        synchronized (this) {
            cancelRead();
            in = iIn;
            out = iOut;
        }
        Socket socket = iSocket;
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            return code(e);
        }
        return 0;
    }

    public void dispose() {
        close();
    }

    /** Writes all bytes at once; the count (or an error) comes by callback. */
    public int write(byte[] aBytes, int aOffset, int aLength) {
        OutputStream out;
        synchronized (this) {
            out = iOut;
        }
        int status = aLength;
        try {
            out.write(aBytes, aOffset, aLength);
            out.flush();
        } catch (IOException e) {
            status = code(e);
        }
        callback("writeCompleteCallback", status);
        return PENDING;
    }
}
