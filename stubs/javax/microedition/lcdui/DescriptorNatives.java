/*
 * Stand-in for the OS's native buffers (javax.microedition.lcdui.Descriptor): a ByteBuffer per
 * handle; ints are 4 bytes each. The Java side has checked the bounds.
 */
package javax.microedition.lcdui;

import java.nio.ByteBuffer;

import kvm.Handles;

final class DescriptorNatives {
    private static final Handles<ByteBuffer> sBuffers = new Handles<>();

    static int _new(Descriptor aSelf, int aMaxLength) {
        try {
            return sBuffers.add(ByteBuffer.allocate(aMaxLength));
        } catch (OutOfMemoryError e) {
            return -4;
        }
    }

    static void _delete(Descriptor aSelf, int aHandle) {
        sBuffers.remove(aHandle);
    }

    static int _setBytes(Descriptor aSelf, int aHandle, byte[] aArray, int aOffset, int aLength) {
        buffer(aHandle).put(0, aArray, aOffset, aLength);
        return 0;
    }

    static int _getBytes(Descriptor aSelf, int aHandle, byte[] aArray, int aOffset, int aLength) {
        buffer(aHandle).get(0, aArray, aOffset, aLength);
        return 0;
    }

    static int _setInts(Descriptor aSelf, int aHandle, int[] aArray, int aOffset, int aLength) {
        buffer(aHandle).asIntBuffer().put(0, aArray, aOffset, aLength);
        return 0;
    }

    static int _getInts(Descriptor aSelf, int aHandle, int[] aArray, int aOffset, int aLength) {
        buffer(aHandle).asIntBuffer().get(0, aArray, aOffset, aLength);
        return 0;
    }

    static ByteBuffer buffer(int aHandle) {
        return sBuffers.get(aHandle);
    }
}
