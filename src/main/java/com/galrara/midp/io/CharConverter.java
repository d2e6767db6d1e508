package com.galrara.midp.io;

import java.io.IOException;

/**
 * This interface defines the character converter plugins that
 * can be used by the <code>GenericInputStreamReader</code> and
 * <code>GenericOutputStreamWriter</code> classes.
 */
public interface CharConverter
{
     /**
      * Parses the given bytes and returns the resulting Unicode character
      * array.
      *
      * @param  aBytes           Complete of partial input buffer
      * @param  aOffset          Conversion start offset
      * @param  aNBytesToConvert Number of bytes to convert
      * @param  aStreaming       True when streaming, false otherwise
      *
      * @return 'char' array returned after a successful conversion
      * @throws IOException      Thrown when encoding error occurs
      */
     char[] convertToUnicode(byte[] aBytes, int aOffset,
                             int aNBytesToConvert, boolean aStreaming)
              throws IOException;

     /**
      * Converts the given Unicode chars to a byte array.
      * 
      * @param  aChars           Complete of partial input buffer
      * @param  aOffset          Conversion start offset
      * @param  aNCharsToConvert Number of chars to convert
      *
      * @return 'byte' array returned after a successful conversion
      * @throws IOException      Thrown when encoding error occurs
      */
     byte[] convertFromUnicode(char[] aChars, int aOffset,
                               int aNCharsToConvert)
              throws IOException;
}
