package com.galrara.midp.io;

import com.galrara.util.NativeError;

import java.io.IOException;
import java.io.InputStream;

/**
 * Inflates bytes read from iCompressed through a native handle. A handle of 0 means closed.
 */
public final class InflaterInputStream extends InputStream
{
    /** Default checksum selector passed to the native inflater. */
    private static final int DEFAULT_ADLER32 = 0x10000;
    /** Info selector for the Adler32 checksum. */
    private static final int ADLER32 = 1;
    /** Info selector for the total bytes output. */
    private static final int TOTAL_OUT = 2;
    /** Info selector for the total bytes input. */
    private static final int TOTAL_IN = 3;

    private static final int MAX_BUFFER_SIZE = 1024;
    private static final int UNLIMITED = -1;    
    private static final String CLOSED_MSG = "Closed";	
    private static final int KEZlibErrStream        = -11501;
    private static final int KEZlibErrData          = -11502;
    private static final int KEZlibErrBuf           = -11503;
    private static final int KEZlibErrVersion       = -11504;
    private static final int KEZlibErrUnexpected    = -11505;
    private static final int KEZlibErrDeflateTerminated     = -11506;
    private static final int KEZlibErrInflateTerminated     = -11507;
    private static final int KEZlibErrInflateDictionary     = -11508;

    /** The compressed data input stream */
    private InputStream iCompressed;

    /** The internal buffer */
    private byte[] iBuffer;

    /** A handle to the native Inflator */
    private int iStreamingInflater;

    /** 
     * The number of bytes left to read from the input stream. UNLIMITED if
     * unlimited.
     */
    private int iBytesLeft;

    /** The number of bytes available for retrieval in the buffer. */
    private int iOutputLength;

    /** The offset into the output buffer containing the data. */
    private int iOutputOffset;

    public InflaterInputStream(InputStream aCompressed)
    {
        this(aCompressed, UNLIMITED, DEFAULT_ADLER32);
    }

    public InflaterInputStream(InputStream aCompressed, int aCompressedLength)
    {
        this(aCompressed, aCompressedLength, DEFAULT_ADLER32);
    }

    public InflaterInputStream(InputStream aCompressed, int aCompressedLength, 
        int aChecksum)
    {
        if (aCompressed == null)
        {
            throw new NullPointerException();
        }

        // UNLIMITED (-1) means read until the compressed stream ends. Smaller values are rejected,
        // and 0 allows no input at all.
        if (aCompressedLength < UNLIMITED)
        {
            throw new IllegalArgumentException();
        }
        
        iCompressed = aCompressed;
        iBytesLeft = aCompressedLength;
        
        int bufferSize = aCompressedLength;
        
        // The buffer matches the compressed length up to 1024 bytes. 300 gives 300, while 0,
        // UNLIMITED or 5000 give 1024.
        if (bufferSize < 1 || bufferSize > MAX_BUFFER_SIZE)
        {
            bufferSize = MAX_BUFFER_SIZE;
        }
        
        iBuffer = new byte[bufferSize];
        iStreamingInflater = _newStreamingInflater(aChecksum);

        // The handle is checked as a native error code before the stream is registered for
        // finalization.
        NativeError.check(iStreamingInflater);
            
        // Make sure close is called when finalize is called.
        com.galrara.lcdjava.lang.ObjectExtensions.registerForFinalization(this);
    }

    /**
     * Called by the registered finalization; closes the stream.
     */
    void registeredFinalize()
    {
        try
        {
            close();
        } catch (IOException ioe) { }
    }

    /**
     * Closes this stream. Once this method is called all subsequent
     * calls to read(); getAdler32(); getTotalIn(); and getTotalOut() will
     * fail. Note that calling close on this stream does <b>not</b> close the
     * compressed input stream passed in on the constructors.
     */
    public void close() throws IOException
    {
        synchronized(iBuffer)
        {
            // Zero marks a closed stream, making a second close a no-op. The compressed input
            // stream is left open.
            if (iStreamingInflater != 0)
            {
                _destroyStreamingInflater(iStreamingInflater);
                iStreamingInflater = 0;
                iBuffer = new byte[0];
                iOutputLength = 0;
            } 
        }
    }

    public int available() throws IOException
    {
        if (iStreamingInflater == 0) 
        {
            throw new IOException(CLOSED_MSG);
        }
            
        // Counts only inflated bytes already waiting in iBuffer, so 0 does not mean end of stream.
        return iOutputLength;
    }

     public int read() throws IOException
    {
        synchronized(iBuffer)
        {
            if (atStreamEnd())
            {
                return -1;
            }
            iOutputLength--;
            return iBuffer[iOutputOffset++] & 0xff;
        }
    }

    public int read(byte[] aOutput) throws IOException
    {
        return innerRead(aOutput, 0, aOutput.length);
    }

    public int read(byte[] aOutput, int aOffset, int aLength) throws IOException
    {
        // The OR is negative if the offset, the length or the room left is negative. Offset 4 and
        // length 10 on 12 bytes gives -2, which throws.
        if ((aOffset | aLength | (aOutput.length - (aOffset + aLength))) < 0)
        {
            throw new IndexOutOfBoundsException();
        }
        
        return innerRead(aOutput, aOffset, aLength);
    }

    /**
     * Copies up to aLength inflated bytes into aOutput.
     */
    private int innerRead(byte[] aOutput, int aOffset, int aLength) throws IOException
    {
        // Zero-length reads return 0 before touching the inflater, even after close.
        if (aLength == 0)
        {
            return 0;
        }
        
        synchronized(iBuffer)
        {
            if (atStreamEnd())
            {
                return -1;
            }
            
            // Returns at most what is already inflated, so a read can be shorter than asked
            // without meaning end of stream.
            if (aLength > iOutputLength)
            {
                aLength = iOutputLength;
            }
            
            System.arraycopy(iBuffer, iOutputOffset, aOutput, aOffset, aLength);
            iOutputOffset += aLength;
            iOutputLength -= aLength;
        }
        
        return aLength;
    }

    /**
     * Returns the Adler32 checksum reported by the native inflater.
     */
    public int getAdler32() throws IOException
    {
        return getInfo(InflaterInputStream.ADLER32);
    }

    /**
     * Returns the total number of bytes inflated by this stream. This is the 
     * size of the uncompressed data.
     */
    public int getTotalOut() throws IOException
    {
        return getInfo(InflaterInputStream.TOTAL_OUT);
    }

    /**
     * Returns the total number of input bytes read by this stream. This 
     * is the size of the compressed data.
     */
    public int getTotalIn() throws IOException
    {
        return getInfo(InflaterInputStream.TOTAL_IN);
    }

    /**
     * Try to fill up the output buffer ... if it's already full this will do 
     * nothing
     */
    private boolean atStreamEnd() throws IOException
    {
        if (iOutputLength == 0)
        {
            if (iStreamingInflater == 0)
            {
                throw new IOException(CLOSED_MSG);
            }
            
            // Tries to inflate from input already given before reading more compressed data. 0 or
            // KEZlibErrBuf is taken as a need for more input, read until output comes.
            int result = _inflateInto(iStreamingInflater, iBuffer, 0, iBuffer.length);
            while (result == 0 || result == KEZlibErrBuf)
            {
                int toRead = iBytesLeft;
                
                if (toRead == 0)
                {
                    return true;
                }
                // UNLIMITED, or more than the buffer, reads one buffer's worth. With 3000 left and
                // 1024 bytes, it reads 1024, leaving 1976.
                if (iBuffer.length < toRead || toRead == UNLIMITED)
                {
                    toRead = iBuffer.length;
                }
                    
                int inputRead = iCompressed.read(iBuffer, 0, toRead);
                // A stream that ends or returns no bytes is treated as end of the inflated data.
                if (inputRead <= 0)
                {
                    return true;
                }
 
                if (iBytesLeft != UNLIMITED)
                {
                    iBytesLeft -= inputRead;
                }
                    
                // iBuffer now holds compressed input and receives the inflated output of the next
                // call.
                result = _setInputData(iStreamingInflater, iBuffer, inputRead);
                NativeError.check(result);
                result = _inflateInto(iStreamingInflater, iBuffer, 0, iBuffer.length);
            }
            
            // This code is treated as end of stream rather than passed to NativeError.check.
            if (result == KEZlibErrInflateTerminated)
            {
                return true;
            }
                    
            NativeError.check(result);
                
            iOutputOffset = 0;
            // A non-negative result is the count of bytes inflated into iBuffer from offset 0.
            iOutputLength = result;
        }
        
        return iOutputLength == 0;
    }

    /**
     * Get the information requested from the native inflater
     */
    private int getInfo(int aInfo) throws IOException
    {
        synchronized(iBuffer)
        {
            if (iStreamingInflater == 0) 
            {
                throw new IOException(CLOSED_MSG);
            }
                
            return _getInfo(iStreamingInflater, aInfo);
        }
    }

    /**
     * Create a new inflater
     */
    private native int _newStreamingInflater(int aChecksumSelector);

    /**
     * Destroy an inflater
     */
    private native void _destroyStreamingInflater(int aStreamingInflater);

    /**
     * Inflate data into aOutput from the given inflater.
     */
    private native int _inflateInto(int aStreamingInflater, byte[] aOutput, int aOffset, int aLength);

    /**
     * Sets the next block of data for inflation in this inflater.
     */
    private native int _setInputData(int aStreamingInflater, byte[] aInput, int aLength);

    /**
     * Get the information requested from the specified inflater
     */
    private native int _getInfo(int aStreamingInflater, int aInfo);
}
