/*
 * Stand-in for the OS side of DeflatedJarMemberByteSource: the member's compressed bytes are
 * read when the source is made and inflated (java.util.zip) as they are read.
 */
package com.galrara.midp.runtime;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

final class DeflatedJarMemberByteSourceNatives {
    static int _makeInstance(DeflatedJarMemberByteSource aSource, int aFileHandle, int aDataOffset,
            int aCompressedSize, int aUncompressedSize) {
        byte[] data = StoredJarMemberByteSourceNatives.read(aFileHandle, aDataOffset, aCompressedSize);
        if (data == null) {
            return 0;
        }
        // Raw deflate data needs one extra byte after it (see Inflater's "nowrap").
        data = Arrays.copyOf(data, data.length + 1);
        return StoredJarMemberByteSourceNatives.sMembers.add(
                new InflaterInputStream(new ByteArrayInputStream(data), new Inflater(true)) {
                    public void close() {
                        inf.end();
                    }
                });
    }

    static int _getBytes(DeflatedJarMemberByteSource aSource, int aHandle, byte[] aBytes, int aLength) {
        return StoredJarMemberByteSourceNatives.getBytes(aHandle, aBytes, aLength);
    }

    static void _destroyInstance(DeflatedJarMemberByteSource aSource, int aHandle) {
        StoredJarMemberByteSourceNatives.destroy(aHandle);
    }
}
