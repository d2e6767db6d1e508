package com.sun.cldc.i18n;

import com.galrara.j2me.Profile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;

public class Helper {
    
    // To make things a little more efficient,
    // cache the last reader and writer used
    private static String lastReaderEncoding;
    /**
     * These cached converters are shared state, so they are touched only inside the synchronized
     * conversion methods.
     */
    private static StreamReader lastReader;
    private static String lastWriterEncoding;
    private static StreamWriter lastWriter;
    private static String defaultEncoding;
    private static String defaultMEPath;

    static {
        // The property is read once, at class load. If it is absent, ISO-8859-1 is used.
        defaultEncoding = System.getProperty("microedition.encoding");
        if (defaultEncoding == null) 
            defaultEncoding = "ISO-8859-1";
        defaultMEPath = "com.sun.cldc.i18n.j2me";
    }

    /**
     * @param b byte array
     * @param off start offset of the byte array
     * @param len length of the byte array
     * @return char array according to the default encoding
     */
    public static char[] byteToCharArray(byte[] b, int off, int len) {
        try {
            // Unlike getStreamReader, there is no ISO-8859-1 fallback here; a missing default is
            // treated as fatal.
            return byteToCharArray(b, off, len, defaultEncoding);
        } catch (UnsupportedEncodingException ue) {
            throw new RuntimeException("Missing default encoding " +
                                       defaultEncoding);
        }
    }
    
    /**
     * @param b char array
     * @param off start offset of the char array
     * @param len length of the char array
     * @return byte array according to the default encoding
     */
    public static byte[] charToByteArray(char[] b, int off, int len) {
        try {
            return charToByteArray(b, off, len, defaultEncoding);
        } catch (UnsupportedEncodingException ue) {
            throw new RuntimeException("Missing default encoding " +
                                       defaultEncoding);
        }
    }

    
    /* Reader and Writer static support methods */
    
    /**
     * Given an InputStream, obtain an appropriate reader (assuming default encoding)
     * for it.  Uses the default encoding.
     */
    public static Reader getStreamReader(InputStream stream) {
        try {
            return getStreamReader(stream, defaultEncoding);
        } catch ( UnsupportedEncodingException ue ) {
            // The default encoding failed, fall back to ISO-8859-1.
            try {
                // This overwrites the shared default for every later call, writers included.
                defaultEncoding = "ISO-8859-1";
                return getStreamReader(stream, defaultEncoding);
            } catch ( UnsupportedEncodingException se ) {
                throw new RuntimeException("Missing default encoding " +
                                           defaultEncoding);
            }
            
        }
        
    }
    
    /*
     * @throws UnsupportedEncodingException if the requested encoding is
     * not available.
     */
    public static Reader getStreamReader(InputStream stream, String encoding)
    throws UnsupportedEncodingException {
        // Both arguments are required, and the null check comes before any profile or class
        // lookup.
        if ((stream == null) || (encoding == null)) {
            throw new NullPointerException();
        }
        // Attempt to access inter-op layer through com.galrara.j2me.Profile
        Reader reader = null;
        // Non-default encodings are first tried through the profile runtime.
        if(encoding != defaultEncoding && Profile.PROFILE!= null) {
            reader = Profile.PROFILE.getRuntime().getReader(encoding, stream);
            // A null reader means the runtime has no converter for the encoding, so the built-in
            // class is tried next.
            if ( reader != null ) {
                return reader;
            }
        }
        return getStreamReaderPrim(encoding).open(stream, encoding);
    }
    
    // Helper method to load the class for the correct reader
    private static StreamReader getStreamReaderPrim(String encoding)
    throws UnsupportedEncodingException {
        if (encoding == null) {
            throw new NullPointerException();
        }
        // For example, "utf-8" becomes UTF_8 and loads com.sun.cldc.i18n.j2me.UTF_8_Reader, while
        // "iso-8859-1" loads ISO8859_1_Reader.
        encoding = internalNameForEncoding(encoding);
        try {
            return (StreamReader)
            Class.forName(defaultMEPath+'.'+encoding+"_Reader").
            newInstance();
        } catch (ClassNotFoundException e) {
            // Only a missing class means the encoding is unsupported; every other reflection
            // failure becomes a RuntimeException.
            throw new UnsupportedEncodingException ("Encoding " + encoding + " not found");
        } catch (InstantiationException e) {
            throw new RuntimeException ("InstantiationException " + e.getMessage());
        } catch (IllegalAccessException e) {
            throw new RuntimeException ("IllegalAccessException " + e.getMessage());
        } catch (ClassCastException e) {
            throw new RuntimeException ("ClassCastException " + e.getMessage());
        }
    }
    
    /**
     * Given an OutputStream, obtain an appropriate writer (assuming default encoding)
     * for it.  Uses the default encoding.
     */
    public static Writer getStreamWriter(OutputStream stream) {
        try {
            return getStreamWriter(stream, defaultEncoding);
        } catch ( UnsupportedEncodingException ue ){
            try {
                // See note in getStreamReader above.
                defaultEncoding = "ISO-8859-1";
                return getStreamWriter(stream, defaultEncoding);
            } catch ( UnsupportedEncodingException se ) {
                throw new RuntimeException("Missing default encoding " +
                                           defaultEncoding);
            }
        }
        
    }
    
    /*
     * @throws UnsupportedEncodingException if the requested encoding is
     * not available.
     */
    public static Writer getStreamWriter(OutputStream stream, String encoding)
    throws UnsupportedEncodingException {
        if ((stream == null) || (encoding == null)) {
            throw new NullPointerException();
        }
        
        // Attempt to access inter-op layer through com.galrara.j2me.Profile
        Writer writer = null;
        // Non-default encodings are first tried through the profile runtime.
        if(encoding!= defaultEncoding && Profile.PROFILE!= null) {
            writer = Profile.PROFILE.getRuntime().getWriter(encoding, stream);
            if ( writer != null ) {
                return writer;
            }
        }
        
        // Else use our J2ME Writer
        return getStreamWriterPrim(encoding).open(stream, encoding);
    }
    
    // Helper method to load the class for the correct writer
    private static StreamWriter getStreamWriterPrim(String encoding)
    throws  UnsupportedEncodingException {
        if (encoding == null) {
            throw new NullPointerException();
        }
        encoding = internalNameForEncoding(encoding);
        try {
            return (StreamWriter)
            Class.forName(defaultMEPath+'.'+encoding+"_Writer").
            newInstance();
        } catch (ClassNotFoundException e) {
            throw new UnsupportedEncodingException ("Encoding " + encoding + " not found");
        } catch (InstantiationException e) {
            throw new RuntimeException ("InstantiationException " + e.getMessage());
        } catch (IllegalAccessException e) {
            throw new RuntimeException ("IllegalAccessException " + e.getMessage());
        } catch (ClassCastException e) {
            throw new RuntimeException ("ClassCastException " + e.getMessage());
        }
    }
    
    // This method is synchronized because it uses the cached reader.
    /**
     * @param b byte array
     * @param off start offset of the byte array
     * @param len length of the byte array
     * @param encoding One of the supported encodings.
     * @return char[] array according to the requested encoding.
     * @throws UnsupportedEncodingException If input encoding is missing or not
     * available
     */
    public static synchronized char[] byteToCharArray(byte[] b, int off, int len, String encoding)
    throws UnsupportedEncodingException {

        // Make sure byte array access is within bounds
        if (off < 0)
            throw new IndexOutOfBoundsException(Integer.toString(off));
        if (len < 0)
            throw new IndexOutOfBoundsException(Integer.toString(len));
        // Comparing against b.length - len avoids the overflow that off + len could hit. For
        // example, with length 10, off 8 and len 3, 8 > 7 throws.
        if (off > (b.length - len))
            throw new IndexOutOfBoundsException(Integer.toString(off+len));

        // Attempt to access inter-op layer through com.galrara.j2me.Profile
        char[] converted;
        if (encoding != defaultEncoding && Profile.PROFILE!= null) {
            converted = Profile.PROFILE.getRuntime().byteToCharArray(b, off, len, encoding);
            if (converted != null)
                return converted;
            // else do our own internal conversion as we didn't find one.
        }
        
        // The cache key is the caller's exact string, so "utf-8" followed by "UTF-8" reloads a
        // converter even though both map to the same class.
        if ( lastReaderEncoding == null || !lastReaderEncoding.equals(encoding) ) {
            lastReader = getStreamReaderPrim(encoding);
            lastReaderEncoding = encoding;
        }
        
        // sizeOf gives the output length first, so the result array is allocated exactly once.
        int charBufLen = lastReader.sizeOf(b, off, len);
        converted = new char[charBufLen];

        // refill the input buffer properly
        lastReader.open(new ByteArrayInputStream(b, off, len), encoding);
        try {
            lastReader.read(converted, 0, charBufLen);
            lastReader.close();
        } catch ( IOException ioe ) {
            // The source is an in-memory array, so an IOException is surfaced unchecked rather
            // than declared.
            throw new RuntimeException("IOException reading reader " + ioe.getMessage());
        }
        
        return converted;
    }
    
    // This method is synchronized because it uses the cached writer.
    /**
     * @param b Array of char from which bytes are to be encoded.
     * @param off start offset of the char array
     * @param len length of the char array
     * @param encoding One of the supported encodings.
     * @return byte[] array according to the requested encoding.
     * @throws UnsupportedEncodingException If the input encoding was missing or not
     * available.
     */
    public static synchronized byte[] charToByteArray(char[] b, int off, int len, String encoding)
    throws UnsupportedEncodingException {
        byte[] converted;

        // Attempt to access inter-op layer through com.galrara.j2me.Profile
        if (encoding != defaultEncoding&& Profile.PROFILE != null) {
            converted = Profile.PROFILE.getRuntime().charToByteArray(b, off, len, encoding);
            if (converted != null)
                return converted;
            // else do our own internal conversion as we didn't find one.
        }
        
        // This uses the same exact-string cache key as the reader cache above.
        if ( lastWriterEncoding == null || !lastWriterEncoding.equals(encoding) ) {
            lastWriter = getStreamWriterPrim(encoding);
            lastWriterEncoding = encoding;
        }
        
        int byteBufLen = lastWriter.sizeOf(b, off, len);
        // byteBufLen is only the initial capacity, and toByteArray returns exactly the bytes
        // written.
        ByteArrayOutputStream baos = new ByteArrayOutputStream(byteBufLen);
        lastWriter.open(baos, encoding);
        try {
            lastWriter.write(b, off, len);
            // The writer is closed before the bytes are taken, so any output it still holds
            // reaches baos first.
            lastWriter.close();
        } catch ( IOException ioe ) {
            throw new RuntimeException("IOException writing writer " + ioe.getMessage());
        }
        try {
            // Closing a ByteArrayOutputStream has no effect, so a failure here is ignored.
            baos.close();
        } catch ( IOException ioe ) {
            // Ignore
        }
        
        return baos.toByteArray();
    }
    
    // Converts the input encoding string to the internal name. We are
    // using the underscore as the delimiter because hyphen is not
    // allowed in the class names
    private static String internalNameForEncoding(String enc) {
        // After normalization, US-ASCII and ISO-8859-1 both resolve to the ISO8859_1 converter
        // classes. For example, "us-ascii" becomes US_ASCII and then ISO8859_1.
        enc = normalizeEncodingName(enc);
        // Make the default encodings same:
        if (enc.equals("US_ASCII"))
            return "ISO8859_1";
        if (enc.equals("ISO_8859_1"))
            return "ISO8859_1";
        return enc;
    }
    
    /**
     * Hyphens and colons become underscores and everything else is upper-cased, since a hyphen
     * cannot appear in a class name. For example, "iso-8859-1" becomes ISO_8859_1.
     */
    private static String normalizeEncodingName(String enc) {
        StringBuffer sb = new StringBuffer(enc);
        
        // Normalizing in-place
        for (int i=0; i<sb.length(); i++) {
            char ch = sb.charAt(i);
            // Replace dash or colon with underscore, upper-case the rest
            if ((ch == '-') || (ch == ':'))
                sb.setCharAt(i, '_');
            else
                sb.setCharAt(i, Character.toUpperCase(ch));
        }
        
        return sb.toString();
    }
}
