package com.galrara.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Implements a stream that writes information corresponding
 * to the primitive types of Java into an underlying output stream
 * in a portable way. On storage, the bytes
 * are written in little-endian order. For example,
 * the <code>int</code> value <code>0x12345678</code>
 * is written as:
 * <pre>
 * (byte)0x78
 * (byte)0x56
 * (byte)0x34
 * (byte)0x12
 * </pre>
 *
 */
public final class LittleEndianDataOutputStream
	extends OutputStream {
	
	/**
	 * The underlying output stream.
	 */
	private final OutputStream iOut;

	/**
	 * Byte mask.
	 */
	private static final int BYTE_MASK = 0xff;

	/**
	 * Bits in a byte.
	 */
	private static final int BITS_IN_A_BYTE = 8;

	/**
	 * Creates a {@code LittleEndianDataOutputStream} out of
	 * an existing one.
	 *
	 * @param aOut The underlying {@code OutputStream}.
	 */
	public LittleEndianDataOutputStream(final OutputStream aOut) {
		iOut = aOut;
	}

	/**
	 * Inherited from {@code OutputStream}.
	 * This implementation calls {@code iOut}.{@code write(aByte)}.
	 *
	 * @param aByte The byte to write.
	 * @exception IOException If the underlying stream generates an exception.
	 */
	public void write(final int aByte)
		throws IOException {
		// The underlying stream keeps only the low 8 bits of aByte.
		iOut.write(aByte);
	}

	/**
	 * Inherited from {@code OutputStream}.
	 * This implementation calls {@code iOut}.{@code write(aByteArray,aOffset,aLength)}.
	 *
	 * @param aByteArray The byte array from where to extract the given number
	 *                   of bytes starting from the specified offset.
	 * @param aOffset The offset in the byte array at which to start extracting the bytes.
	 * @param aLength The number of bytes to write to the output stream.
	 * @exception IOException If the underlying stream generates an exception.
	 */
	public void write(final byte[] aByteArray, final int aOffset, final int aLength)
		throws IOException {
		iOut.write(aByteArray, aOffset, aLength);
	}

	/**
	 * Inherited from {@code OutputStream}.
	 * This implementation calls {@code iOut}.{@code flush()}.
	 *
	 * @exception IOException If the underlying stream generates an exception.
	 */
	public void flush()
		throws IOException {
		iOut.flush();
	}

	/**
	 * Inherited from {@code OutputStream}.
	 * This implementation calls {@code iOut}.{@code close()}.
	 *
	 * @exception IOException If the underlying stream generates an exception.
	 */
	public void close()
		throws IOException {
		iOut.close();
	}

	/**
	 * Writes a {@code boolean} value to the stream.
	 * A single byte is written. The value is {@code 0} for {@code false}
	 * and {@code 1} otherwise.
	 *
	 * @param aBoolean The {@code boolean} value to write.
	 * @exception IOException If the underlying stream generates an exception.
	 */
	public void writeBoolean(final boolean aBoolean)
		throws IOException {
		// A true value is written as the single byte 1, and false as 0.
		write(aBoolean ? 1 : 0);
	}

	/**
	 * Writes a {@code byte} value to the stream.
	 *
	 * @param aByte The {@code byte}
	 * @exception IOException If the underlying stream generates an exception.
	 */
	public void writeByte(final int aByte)
		throws IOException {
		write(aByte);
	}

	/**
	 * Writes a {@code short} value to the stream as 2 bytes.
	 * The value is stored in little-endian order
	 *
	 * @param aInt The {@code short} value.
	 * @exception IOException If the underlying stream generates an exception.
	 */
	public void writeShort(final int aInt)
		throws IOException {
		// The low byte goes first. For example, 0x1234 is written as 0x34, then 0x12. Bits above
		// 16 are ignored.
		write(aInt & BYTE_MASK);
		// The arithmetic shift drags sign bits into the upper bits, but the mask removes them.
		write((aInt >> BITS_IN_A_BYTE) & BYTE_MASK);
	}

	/**
	 * Writes a {@code char} value to the stream as 2 bytes.
	 * The value is stored in little-endian order
	 *
	 * @param aInt The {@code char} value.
	 * @exception IOException If the underlying stream generates an exception.
	 */
	public void writeChar(final int aInt)
		throws IOException {
		// A char has the same 2-byte little-endian layout as a short.
		writeShort(aInt);
	}

	/**
	 * Writes a {@code int} value to the stream as 4 bytes.
	 * The value is stored in little-endian order
	 *
	 * @param aInt The {@code int} value.
	 * @exception IOException If the underlying stream generates an exception.
	 */
	public void writeInt(final int aInt)
		throws IOException {
		// The shift takes the values 0, 8, 16 and 24, so 0x12345678 is written as 0x78, 0x56,
		// 0x34, 0x12.
		for (int shift = 0; shift <= (4 - 1) * BITS_IN_A_BYTE ; shift += BITS_IN_A_BYTE) {
			write((aInt >> shift) & BYTE_MASK);
		}
	}

	/**
	 * Writes a {@code long} value to the stream as 8 bytes.
	 * The value is stored in little-endian order.
	 *
	 * @param aLong The {@code long} value.
	 * @exception IOException If the underlying stream generates an exception.
	 */
	public void writeLong(final long aLong)
		throws IOException {
		for (int shift = 0; shift <= (8 - 1) * BITS_IN_A_BYTE ; shift += BITS_IN_A_BYTE) {
			// The shift runs from 0 to 56. Only the low 8 bits of the narrowed int survive the
			// mask.
			write((int) ((aLong >> shift)) & BYTE_MASK);
		}
	}

	/**
	 * Writes each character of the given string into the stream
	 * as 2 bytes in little-endian order.
	 *
	 * @param aString The {@code String} of characters
	 * @exception IOException If the underlying stream generates an exception.
	 */
	public void writeChars(final String aString)
		throws IOException {
		// No length prefix or terminator is written, so the reader must know the character count.
		// An empty string writes nothing.
		int length = aString.length();
		for (int i = 0; i < length; i++) {
			int ch = aString.charAt(i);
			write(ch & BYTE_MASK);
			write((ch >> BITS_IN_A_BYTE) & BYTE_MASK);
		}
	}

}
