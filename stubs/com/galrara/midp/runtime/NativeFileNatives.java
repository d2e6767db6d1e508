/*
 * Stand-in for the OS side of NativeFile: read-only files of the drives folder, by handle.
 */
package com.galrara.midp.runtime;

import java.io.IOException;
import java.io.RandomAccessFile;

import com.galrara.util.NativeError;

import kvm.Drives;
import kvm.Handles;

final class NativeFileNatives {
    private static final Handles<RandomAccessFile> sFiles = new Handles<>();

    /** The open file of a handle, for the JAR member sources. */
    static RandomAccessFile file(int aHandle) {
        return sFiles.get(aHandle);
    }

    static int _open(NativeFile aFile, String aPath) {
        try {
            return sFiles.add(new RandomAccessFile(Drives.hostFile(aPath), "r"));
        } catch (IOException e) {
            return 0;
        }
    }

    /** Fills aLength bytes unless the file ends first; 0 at the end, -1 on error. */
    static int _getBytes(NativeFile aFile, int aHandle, byte[] aBuffer, int aLength) {
        RandomAccessFile file = sFiles.get(aHandle);
        if (file == null) {
            return -1;
        }
        try {
            int count = 0;
            while (count < aLength) {
                int n = file.read(aBuffer, count, aLength - count);
                if (n < 0) {
                    break;
                }
                count += n;
            }
            return count;
        } catch (IOException e) {
            return -1;
        }
    }

    static int _length(NativeFile aFile, int aHandle) {
        RandomAccessFile file = sFiles.get(aHandle);
        try {
            return file == null ? -1 : (int) file.length();
        } catch (IOException e) {
            return -1;
        }
    }

    static int _seek(NativeFile aFile, int aHandle, int aOffset, int aWhence) {
        RandomAccessFile file = sFiles.get(aHandle);
        try {
            if (file == null) {
                return -1;
            }
            long base = aWhence == NativeFile.SET ? 0
                    : aWhence == NativeFile.CURRENT ? file.getFilePointer() : file.length();
            if (base + aOffset < 0) {
                return NativeError.KErrArgument;
            }
            file.seek(base + aOffset);
            return (int) (base + aOffset);
        } catch (IOException e) {
            return -2;
        }
    }

    static void _close(NativeFile aFile, int aHandle) {
        RandomAccessFile file = sFiles.remove(aHandle);
        try {
            if (file != null) {
                file.close();
            }
        } catch (IOException ignored) {
        }
    }
}
