/*
 * Reads a JAD or manifest file from a native file path into a Hashtable of trimmed key and value
 * strings, decoding it with the encoding given at construction. getProperties opens the file, and
 * load pulls lines from readLine, splitting each line at its first colon and, in manifest mode,
 * joining continuation lines onto the previous value. Parse errors are thrown as IOException with
 * a message built from the path, line, offset and character. checkKeyChars and checkValueChars
 * apply character rules to keys and values and report failures the same way.
 */
package com.galrara.midp.runtime;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Hashtable;

class JADFile
//##############################################################################
{
    /**
     * Character codes used by readLine and checkKeyChars; EOF is a character that readLine skips
     * wherever it occurs in the input, not the -1 that read() returns at end of input.
     */
    protected static final int HT = 0x09;
    protected static final int SP = 0x20;
    protected static final int LF = 0x0A;
    protected static final int CR = 0x0D;
    protected static final int EOF = 0x1A;

    private String iPath;
    private String iEncoding;

    JADFile(String aPath, String aEncoding)
            //##############################################################################
    {
        iPath = aPath;
        iEncoding = aEncoding;
    }

    Hashtable getProperties()
            throws IOException
    //##############################################################################
    {
        NativeFile file = new NativeFile();
        file.open(iPath);
        try {
            return load(new Hashtable(), new InputStreamReader(new NativeInputStream(file), iEncoding));
        } finally {
            // The native file is closed even when parsing throws.
            file.close();
        }
    }

    Hashtable load(
    //##############################################################################
            Hashtable aProperties,
            Reader aReader
    )
            throws IOException {
        // Defaults to manifest mode, so continuation lines are joined.
        return load(aProperties, aReader, true /*aManifest*/);
    }

    Hashtable load(
    //##############################################################################
            Hashtable aProperties,
            Reader    aReader,
            boolean aManifest
    )
            throws IOException {
        int lineNumber = 0;
        String currkey = null;
        String line = readLine(aReader);

        while (line != null) {
            lineNumber++;
            String key;
            String val;
            String prevval;
            int separatorIndex;
            if (aManifest && line.startsWith(" ")) {
                // continuation line: append to the previous value
                if (currkey == null) {
                    // A continuation before any key line cannot be attached, so it is reported as
                    // an illegal space at offset 1.
                    illegalChar(lineNumber, 1, ' ');
                }
                prevval = (String) aProperties.get(currkey);
                // The text after the single leading space is appended untrimmed, so "Key: ab"
                // followed by " cd" gives "abcd".
                prevval = prevval.concat(line.substring(1));
                aProperties.put(currkey, prevval);
                line = readLine(aReader);
                continue;
            }
            separatorIndex = line.indexOf(':');
            // Lines without a colon are allowed only when they are blank; otherwise the error
            // points just past the line's end.
            if (separatorIndex == -1) {
                // let's allow empty lines
                if (line.trim().length() > 0) {
                    unexpectedChar(lineNumber, line.length(), '\n');
                }
                // else it was just an empty line
                line = readLine(aReader); // read the next line
                continue;
            }
            key = line.substring(0, separatorIndex);
            key = key.trim();
            val = "";
            if (line.length() > separatorIndex + 1) {
                val = line.substring(separatorIndex + 1);
            }
            val = val.trim();
            // Remembered so a following continuation line knows which value to extend.
            currkey = key;
            aProperties.put(key, val);
            line = readLine(aReader);
        }
        return aProperties;
    } // load

    protected String readLine(Reader reader)
            throws IOException
    //##############################################################################
    {
        StringBuffer buf = new StringBuffer();
        int ch;
        while (true) {
            ch = reader.read();
            switch (ch) {
                case -1: {
                    // At end of input, text gathered so far is returned only if it has more than
                    // one character; otherwise null ends the caller's loop.
                    if (buf.length() > 1)
                    {
                        break;
                    } else {
                        return null;
                    }
                }
                case LF: {
                    break;
                }
                // CR and EOF characters are dropped wherever they appear, so CR LF endings and
                // bare LF endings read the same.
                case CR:
                case EOF: {
                    continue;
                }

                default: {
                    buf.append((char) ch);
                    continue;
                }
            }
            break;
        }
        // An empty line comes back as "" rather than null, so load skips it and keeps reading.
        return buf.toString();
    }

    protected void checkValueChars(
    //##############################################################################
            String value,
            int aLine,
            int aOffset)
            throws IOException
    {
        char[] temp = value.toCharArray();
        char current;
        int len = temp.length;
        for (int i = 0; i < len; i++) {
            current = temp[i];
            // Any character at or below 0x1F, or 0x7F, is rejected, and the reported offset is
            // aOffset plus its index in the value.
            if (current <= 0x1F || current == 0x7F) {
                illegalChar(aLine, aOffset + i, current);
            }
        }
    }

    protected void checkKeyChars(
    //##############################################################################
            String key,
            int aLine,
            int aOffset)
            throws IOException
    {
        char[] temp = key.toCharArray();
        char current;
        int len = temp.length;
        for (int i = 0; i < len; i++) {
            current = temp[i];
            // Keys are rejected for the same range as values plus each listed code, including SP
            // and HT.
            if (current <= 0x1F
                || current == 0x7F
                || current == 0x28
                || current == 0x29
                || current == 0x3C
                || current == 0x3E
                || current == 0x40
                || current == 0x2C
                || current == 0x3B
                || current == 0x27
                || current == 0x22
                || current == 0x2F
                || current == 0x5B
                || current == 0x5D
                || current == 0x3F
                || current == 0x3D
                || current == 0x7B
                || current == 0x7D
                || current == SP
                || current == HT) {
                illegalChar(aLine, aOffset + i, current);
            }
        }
    }

    private void illegalChar(
    //##############################################################################
            int aLine,
            int aOffset,
            char aChar)
            throws IOException
    {
        throw new IOException(errorMessage("Illegal character", aLine, aOffset, aChar));
    }

    private void unexpectedChar(
    //##############################################################################
            int aLine,
            int aOffset,
            char aChar)
            throws IOException
    {
        throw new IOException(errorMessage("Unexpected character", aLine, aOffset, aChar));
    }

    private String errorMessage(
    //##############################################################################
            String aContext,
            int aLine,
            int aOffset,
            char aChar)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(iPath);
        buffer.append(": ");
        buffer.append(aContext);
        buffer.append(" at line ");
        buffer.append(aLine);
        buffer.append(" offset ");
        buffer.append(aOffset);
        buffer.append(": ");
        if (aChar != (char) -1) {
            buffer.append("0x");
            buffer.append(Integer.toHexString(aChar));
        } else {
            buffer.append("<EOF>");
        }
        return buffer.toString();
    }
}
