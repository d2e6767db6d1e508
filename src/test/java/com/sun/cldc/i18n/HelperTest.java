/*
 * Checks Helper's conversions between chars and bytes for three encodings, through both arrays and
 * streams. It also checks that malformed UTF-8 fails with IOException in Helper's reader and in
 * UTF8Reader. oneByteAtATime splits every multi-byte character across reads, and readAll drains a
 * reader through a small buffer.
 */
package com.sun.cldc.i18n;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import com.galrara.midp.io.UTF8Reader;

class HelperTest {
    @ParameterizedTest
    @CsvSource({"UTF-8, caf\u00e9 \u20ac\u65e5\u672c", "ISO-8859-1, caf\u00e9 \u00e5", "Shift_JIS, caf\u65e5\u672c\u8a9e"})
    void textRoundTripsThroughArraysAndStreams(String aEncoding, String aText) throws IOException {
        byte[] bytes = aText.getBytes(Charset.forName(aEncoding));
        char[] chars = aText.toCharArray();
        assertArrayEquals(bytes, Helper.charToByteArray(chars, 0, chars.length, aEncoding));
        assertEquals(aText, new String(Helper.byteToCharArray(bytes, 0, bytes.length, aEncoding)));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Writer writer = Helper.getStreamWriter(out, aEncoding);
        writer.write(aText);
        writer.close();
        assertArrayEquals(bytes, out.toByteArray());

        // The stream gives one byte per read, so the reader must carry partial characters over
        // from one read to the next.
        assertEquals(aText, readAll(Helper.getStreamReader(oneByteAtATime(bytes), aEncoding)));
    }

    @Test
    void aFourByteSequenceOrAStrayTailByteIsAFormatError() {
        // The first input holds a four-byte UTF-8 sequence made from a surrogate pair; the second
        // holds two continuation bytes with no lead byte before them.
        byte[][] inputs = {"a\uD83D\uDE00b".getBytes(StandardCharsets.UTF_8), {'a', (byte) 0x80, (byte) 0x80, 'b'}};
        for (byte[] bytes : inputs) {
            assertThrows(IOException.class, () -> readAll(Helper.getStreamReader(new ByteArrayInputStream(bytes), "UTF-8")));
            assertThrows(IOException.class, () -> readAll(Helper.getStreamReader(oneByteAtATime(bytes), "UTF-8")));
            // UTF8Reader is held to the same rule when reading from a plain array stream.
            assertThrows(IOException.class, () -> readAll(new UTF8Reader(new ByteArrayInputStream(bytes))));
        }
    }

    /** Each read gives one byte, so every multi-byte character is split across reads. */
    static InputStream oneByteAtATime(byte[] aBytes) {
        return new ByteArrayInputStream(aBytes) {
            public synchronized int read(byte[] aBuffer, int aOffset, int aLength) {
                // Math.min caps each read at one byte, while a zero-length request still reads
                // nothing.
                return super.read(aBuffer, aOffset, Math.min(aLength, 1));
            }
        };
    }

    static String readAll(Reader aReader) throws IOException {
        StringBuilder text = new StringBuilder();
        // A five-char buffer makes the text end in the middle of reads as well.
        char[] buffer = new char[5];
        // The loop ends on -1 at the end of the stream, and also on a read that returns 0.
        for (int n; (n = aReader.read(buffer, 0, buffer.length)) > 0;) {
            text.append(buffer, 0, n);
        }
        aReader.close();
        return text.toString();
    }
}
