/*
 * Stand-in helper: the peer of a stream end point over any InputStream/OutputStream pair (a
 * socket, a pipe, a file). A reader thread reads up to 512 bytes at a time when the end point
 * asks and reports the count; a write is done at once and its count reported by callback.
 */
package com.galrara.gcf;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StreamPeer extends Peer {
    private final byte[] iBuffer = new byte[512];
    private InputStream iIn;
    private OutputStream iOut;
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

    /** Closes both streams; a pending read ends with KErrCancel. */
    public int close() {
        InputStream in;
        OutputStream out;
        synchronized (this) {
            cancelRead();
            in = iIn;
            out = iOut;
        }
        try {
            if (in != null) {
                in.close();
            }
            if (out != null) {
                out.close();
            }
        } catch (IOException e) {
            return code(e);
        }
        return 0;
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
