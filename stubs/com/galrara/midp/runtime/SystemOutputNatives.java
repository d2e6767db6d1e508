/*
 * Stand-in for the OS side of SystemOutput: the console is the process's standard output
 * (its file descriptor, not System.out, which may be routed here). Any handle writes there.
 */
package com.galrara.midp.runtime;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;

final class SystemOutputNatives {
    private static final FileOutputStream sOut = new FileOutputStream(FileDescriptor.out);

    static int _write(int aHandle, byte[] aBytes, int aOffset, int aLength) {
        try {
            sOut.write(aBytes, aOffset, aLength);
            return aLength;
        } catch (IOException e) {
            return -2;
        }
    }
}
