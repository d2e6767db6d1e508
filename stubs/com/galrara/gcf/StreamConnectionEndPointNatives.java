/*
 * Stand-in for the OS side of StreamConnectionEndPoint: the stream operations of the handle's
 * peer (Peer; StreamPeer for a byte stream).
 */
package com.galrara.gcf;

final class StreamConnectionEndPointNatives {
    static void _startReading(StreamConnectionEndPoint aEndPoint, int aHandle) {
        Peer.get(aHandle).startReading();
    }

    static void _processRead(StreamConnectionEndPoint aEndPoint, int aHandle, byte[] aBytes) {
        Peer.get(aHandle).processRead(aBytes);
    }

    static void _cancelRead(StreamConnectionEndPoint aEndPoint, int aHandle) {
        Peer.get(aHandle).cancelRead();
    }

    static int _write(StreamConnectionEndPoint aEndPoint, int aHandle, byte[] aBytes, int aOffset,
            int aLength) {
        return Peer.get(aHandle).write(aBytes, aOffset, aLength);
    }

    static void _cancelWrite(StreamConnectionEndPoint aEndPoint, int aHandle) {
        Peer.get(aHandle).cancelWrite();
    }
}
