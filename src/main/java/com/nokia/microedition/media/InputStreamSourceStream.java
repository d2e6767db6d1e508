package com.nokia.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.Control;
import javax.microedition.media.protocol.ContentDescriptor;
import javax.microedition.media.protocol.SourceStream;

/**
 * A SourceStream over an InputStream, read once from start to end. Without a content type, the
 * type is found from the first bytes, which are then read again.
 */
public class InputStreamSourceStream implements SourceStream
{
    private static final int HEADER_LENGTH = 12;

    private InputStream iStream;

    private ContentDescriptor iContentDescriptor;

    /**
     * Bytes read ahead to find the content type; read() hands them out first.
     */
    private byte[] iHeader = new byte[0];

    private int iHeaderPosition;

    private long iPosition;

    public InputStreamSourceStream(InputStream aStream, String aContentType) throws IOException
    {
        iStream = aStream;
        String contentType = aContentType;
        if (contentType == null)
        {
            byte[] header = new byte[HEADER_LENGTH];
            int length = 0;
            int count = 0;
            while (length < HEADER_LENGTH && (count = aStream.read(header, length, HEADER_LENGTH - length)) != -1)
            {
                length += count;
            }
            iHeader = new byte[length];
            System.arraycopy(header, 0, iHeader, 0, length);
            contentType = contentType(iHeader);
        }
        iContentDescriptor = new ContentDescriptor(contentType);
    }

    /**
     * @return the content type that the header starts, or null if it is not known
     */
    private static String contentType(byte[] aHeader)
    {
        String text = new String(aHeader, 0, aHeader.length < 4 ? aHeader.length : 4);
        if (text.equals("RIFF") && aHeader.length == HEADER_LENGTH && new String(aHeader, 8, 4).equals("WAVE"))
        {
            return "audio/x-wav";
        }
        if (text.equals("FORM") && aHeader.length == HEADER_LENGTH && new String(aHeader, 8, 4).equals("AIFF"))
        {
            return "audio/x-aiff";
        }
        if (text.equals("MThd"))
        {
            return "audio/midi";
        }
        if (text.equals(".snd"))
        {
            return "audio/basic";
        }
        // A tone sequence starts with VERSION (-2) and version 1.
        if (aHeader.length >= 2 && aHeader[0] == -2 && aHeader[1] == 1)
        {
            return "audio/x-tone-seq";
        }
        return null;
    }

    public ContentDescriptor getContentDescriptor()
    {
        return iContentDescriptor;
    }

    public long getContentLength()
    {
        return -1;
    }

    public int read(byte[] aBuffer, int aOffset, int aLength) throws IOException
    {
        int count;
        if (iHeaderPosition < iHeader.length)
        {
            count = Math.min(aLength, iHeader.length - iHeaderPosition);
            System.arraycopy(iHeader, iHeaderPosition, aBuffer, aOffset, count);
            iHeaderPosition += count;
        }
        else
        {
            count = iStream.read(aBuffer, aOffset, aLength);
        }
        if (count > 0)
        {
            iPosition += count;
        }
        return count;
    }

    public int getTransferSize()
    {
        return -1;
    }

    /**
     * The stream is not seekable: the position stays where it is.
     */
    public long seek(long aWhere) throws IOException
    {
        return iPosition;
    }

    public long tell()
    {
        return iPosition;
    }

    public int getSeekType()
    {
        return NOT_SEEKABLE;
    }

    public Control[] getControls()
    {
        return new Control[0];
    }

    public Control getControl(String aControlType)
    {
        return null;
    }
}
