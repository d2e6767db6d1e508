/*
 * Stand-in for the OS side of NativeCharConverter: character sets of java.nio.charset, by handle.
 * RuntimeNatives._getCharConverter opens them with open.
 */
package com.galrara.midp.runtime;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.Arrays;

import kvm.Handles;

final class NativeCharConverterNatives {
    /** A character set, and the bytes of a sequence that the last streamed input cut off. */
    private static final class Converter {
        final Charset iCharset;
        final CharsetDecoder iDecoder;
        byte[] iPending = new byte[0];

        Converter(Charset aCharset) {
            iCharset = aCharset;
            iDecoder = aCharset.newDecoder().onMalformedInput(CodingErrorAction.REPLACE)
                    .onUnmappableCharacter(CodingErrorAction.REPLACE);
        }
    }

    private static final Handles<Converter> sConverters = new Handles<>();

    /**
     * A converter handle for a name as CharacterSet.getCanonicalName gives it, or 0 if this host
     * does not know the character set. The -E and -I forms of ISO-8859-6 and -8 are the plain sets.
     */
    static int open(String aCanonicalName) {
        try {
            String name = aCanonicalName.replaceFirst("(?i)^ISO[-_]8859-([68])-[EI]$", "ISO-8859-$1");
            return sConverters.add(new Converter(Charset.forName(name)));
        } catch (IllegalArgumentException e) {
            return 0;
        }
    }

    static byte[] _convertFromUnicode(int aHandle, char[] aChars, int aOffset, int aLength) {
        Converter converter = sConverters.get(aHandle);
        return converter == null ? null : new String(aChars, aOffset, aLength).getBytes(converter.iCharset);
    }

    /** When streaming, an incomplete sequence at the end waits for the next input. */
    static char[] _convertToUnicode(int aHandle, byte[] aBytes, int aOffset, int aLength,
            boolean aStreaming) {
        Converter converter = sConverters.get(aHandle);
        if (converter == null) {
            return null;
        }
        if (!aStreaming) {
            return new String(aBytes, aOffset, aLength, converter.iCharset).toCharArray();
        }
        byte[] pending = converter.iPending;
        ByteBuffer in = ByteBuffer.allocate(pending.length + aLength).put(pending).put(aBytes, aOffset, aLength);
        in.flip();
        CharBuffer out = CharBuffer.allocate((int) Math.ceil(in.remaining() * converter.iDecoder.maxCharsPerByte()) + 1);
        converter.iDecoder.decode(in, out, false);
        converter.iPending = Arrays.copyOfRange(in.array(), in.position(), in.limit());
        return Arrays.copyOf(out.array(), out.position());
    }

    static void _finalize(int aHandle) {
        sConverters.remove(aHandle);
    }
}
