/*
 * Stand-in for the OS side of InflaterInputStream: zlib streams inflated by java.util.zip.Inflater,
 * by handle.
 */
package com.galrara.midp.io;

import java.util.Arrays;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

import com.galrara.util.NativeError;

import kvm.Handles;

final class InflaterInputStreamNatives {
    private static final int KEZlibErrData = -11502;
    private static final int KEZlibErrInflateTerminated = -11507;
    private static final int KEZlibErrInflateDictionary = -11508;

    private static final Handles<Inflater> sInflaters = new Handles<>();

    /** The only selector the code passes (0x10000) asks for zlib data with an Adler-32 trailer. */
    static int _newStreamingInflater(InflaterInputStream aStream, int aChecksumSelector) {
        return sInflaters.add(new Inflater(false));
    }

    static void _destroyStreamingInflater(InflaterInputStream aStream, int aHandle) {
        Inflater inflater = sInflaters.remove(aHandle);
        if (inflater != null) {
            inflater.end();
        }
    }

    /** The input is copied: the caller inflates into the same buffer next. */
    static int _setInputData(InflaterInputStream aStream, int aHandle, byte[] aInput, int aLength) {
        sInflaters.get(aHandle).setInput(Arrays.copyOf(aInput, aLength));
        return 0;
    }

    /** The count of bytes inflated; 0 when more input is needed. */
    static int _inflateInto(InflaterInputStream aStream, int aHandle, byte[] aOutput, int aOffset,
            int aLength) {
        Inflater inflater = sInflaters.get(aHandle);
        try {
            int count = inflater.inflate(aOutput, aOffset, aLength);
            if (count > 0) {
                return count;
            }
        } catch (DataFormatException e) {
            return KEZlibErrData;
        }
        return inflater.finished() ? KEZlibErrInflateTerminated
                : inflater.needsDictionary() ? KEZlibErrInflateDictionary : 0;
    }

    /** 1: the Adler-32 checksum, 2: the bytes put out, 3: the bytes taken in. */
    static int _getInfo(InflaterInputStream aStream, int aHandle, int aInfo) {
        Inflater inflater = sInflaters.get(aHandle);
        switch (aInfo) {
        case 1:
            return inflater.getAdler();
        case 2:
            return (int) inflater.getBytesWritten();
        case 3:
            return (int) inflater.getBytesRead();
        default:
            return NativeError.KErrArgument;
        }
    }
}
