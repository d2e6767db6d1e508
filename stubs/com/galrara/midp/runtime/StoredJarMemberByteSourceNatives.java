/*
 * Stand-in for the OS side of the JAR member sources: the member's bytes are read from the
 * JAR file when the source is made, and served from memory.
 */
package com.galrara.midp.runtime;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

import kvm.Handles;

final class StoredJarMemberByteSourceNatives {
    /** The open members of both kinds, stored and deflated. */
    static final Handles<InputStream> sMembers = new Handles<>();

    static int _makeInstance(StoredJarMemberByteSource aSource, int aFileHandle, int aDataOffset,
            int aSize) {
        byte[] data = read(aFileHandle, aDataOffset, aSize);
        return data == null ? 0 : sMembers.add(new ByteArrayInputStream(data));
    }

    static int _getBytes(StoredJarMemberByteSource aSource, int aHandle, byte[] aBytes, int aLength) {
        return getBytes(aHandle, aBytes, aLength);
    }

    static void _destroyInstance(StoredJarMemberByteSource aSource, int aHandle) {
        destroy(aHandle);
    }

    /** aSize bytes of the JAR at aOffset, or null if they cannot be read. */
    static byte[] read(int aFileHandle, int aOffset, int aSize) {
        RandomAccessFile file = NativeFileNatives.file(aFileHandle);
        if (file == null || aSize < 0) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.allocate(aSize);
        try {
            while (buffer.hasRemaining()) {
                if (file.getChannel().read(buffer, aOffset + buffer.position()) < 0) {
                    return null;
                }
            }
        } catch (IOException e) {
            return null;
        }
        return buffer.array();
    }

    /** Fills aLength bytes unless the member ends first; 0 at the end, -1 on error. */
    static int getBytes(int aHandle, byte[] aBytes, int aLength) {
        InputStream in = sMembers.get(aHandle);
        if (in == null) {
            return -1;
        }
        try {
            return in.readNBytes(aBytes, 0, aLength);
        } catch (IOException e) {
            return -1;
        }
    }

    static void destroy(int aHandle) {
        InputStream in = sMembers.remove(aHandle);
        try {
            if (in != null) {
                in.close();
            }
        } catch (IOException ignored) {
        }
    }
}
