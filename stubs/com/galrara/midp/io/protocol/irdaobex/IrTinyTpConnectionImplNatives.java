/*
 * Stand-in for the OS side of IrTinyTpConnectionImpl: the IrTTP packet size of the phone's IrDA
 * link, over the loopback radio (kvm.Radio) a fixed 2048 bytes.
 */
package com.galrara.midp.io.protocol.irdaobex;

final class IrTinyTpConnectionImplNatives {
    private static final int SDU_SIZE = 2048;

    static int _getMaxPacketSize(IrTinyTpConnectionImpl aConnection, int aPeerHandle) {
        return SDU_SIZE;
    }
}
