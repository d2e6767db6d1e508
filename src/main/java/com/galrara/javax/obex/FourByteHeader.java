/*
 * Header holding an unsigned 32-bit value: one id byte plus four big-endian value bytes, hence a
 * LENGTH of 5.
 */
package com.galrara.javax.obex;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

class FourByteHeader extends Header {
    protected long iLongValue;
    protected static final int LENGTH = 5;
    protected static final int TYPE_BITS = 0xC0;

    FourByteHeader(int aID, Long aValue) {
        super(aID, LENGTH, aValue);
        iLongValue = aValue.longValue();
    }

    FourByteHeader(int aID) {
        super(aID, LENGTH);
    }

    Object readValue(DataInput aInput) throws IOException {
        byte[] byteValue = new byte[4];
        aInput.readFully(byteValue);
        // Masking each byte with 0xFFL keeps the value unsigned, so FF FF FF FF reads as
        // 4294967295 rather than -1.
        iLongValue = (((byteValue[0] & 0xFFL) << 24) |
                ((byteValue[1] & 0xFFL) << 16) |
                ((byteValue[2] & 0xFFL) << 8) |
                (byteValue[3] & 0xFFL));
        return new Long(iLongValue);
    }

    void writeValue(DataOutput aOutput) throws IOException {
        // The cast keeps the low 32 bits, so 4294967295 becomes int -1 and is still written as FF
        // FF FF FF.
        aOutput.writeInt((int)iLongValue);
    }
}
