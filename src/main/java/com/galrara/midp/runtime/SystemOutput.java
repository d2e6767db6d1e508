/*
 * Sends written bytes to native output through a fixed handle; close does nothing.
 */
package com.galrara.midp.runtime;

import java.io.IOException;
import java.io.OutputStream;

final class SystemOutput extends OutputStream {

    private int iHandle;

    SystemOutput(int aHandle) {
        iHandle = aHandle;
    }

    public void close() throws IOException {}

    public void write(int aByte) throws IOException {
        // The masked byte goes through OutputStream.write(byte[]), which calls the three-argument
        // write with offset 0 and length 1.
        write(new byte[] { (byte)(aByte & 0xff)});
    }

    public void write(byte[] aBytes, int aOffset, int aLength) throws IOException {
        _write(iHandle, aBytes, aOffset, aLength);
    }

    private static native int _write(
        int aHandle, byte[] aBytes, int aOffset, int aLength);
}
