/*
 * Wraps a natively allocated buffer, addressed by an int handle and sized in bytes by the maximum
 * length given at construction. The set and get overloads copy a range of a byte or int array into
 * or out of that buffer. Each one first confirms that the handle is live and that the range fits
 * both the array and the buffer. After dispose the handle is zero, so every copy throws
 * NullPointerException instead of reaching native code.
 */
package javax.microedition.lcdui;

import com.galrara.util.NativeError;

class Descriptor
    {
    // member data

    private int iHandle;
    /**
     * Capacity in bytes; checkArray compares element counts, scaled by element size, against it.
     */
    private int iMaxLength;

    // construction

    public Descriptor( int aMaxLength )
        {
        iHandle = NativeError.check( _new( aMaxLength ) );
        iMaxLength = aMaxLength;
        }

    // methods

    public final int getMaxLength()
        {
        return iMaxLength;
        }

    public final int getHandle()
        {
        return iHandle;
        }

	public final synchronized void dispose()
        {
        if ( 0 != iHandle )
            {
            _delete( iHandle );
            // Zeroing the handle makes a second dispose a no-op and makes checkHandle reject later
            // copies.
            iHandle = 0;
            }
        }

    public final void set(byte[] aArray, int aOffset, int aLength)
        {
        checkHandle();
        checkArray( aArray.length, aOffset, aLength, 1 );
        NativeError.check( _setBytes( iHandle, aArray, aOffset, aLength ) );
        }

    public final void get(byte[] aArray, int aOffset, int aLength)
        {
        checkHandle();
        checkArray( aArray.length, aOffset, aLength, 1 );
        NativeError.check( _getBytes( iHandle, aArray, aOffset, aLength ) );
        }

    public final void set(int[] aArray, int aOffset, int aLength)
        {
        checkHandle();
        // Ints are sized as four bytes, so copying 10 ints needs a maximum length of at least 40.
        checkArray( aArray.length, aOffset, aLength, 4 );
        NativeError.check( _setInts( iHandle, aArray, aOffset, aLength ) );
        }

    public final void get(int[] aArray, int aOffset, int aLength)
        {
        checkHandle();
        checkArray( aArray.length, aOffset, aLength, 4 );
        NativeError.check( _getInts( iHandle, aArray, aOffset, aLength ) );
        }

    private void checkHandle()
        {
        if ( 0 == iHandle )
            {
            throw new NullPointerException();  // native descriptor already disposed
            }
        }

    private void checkArray(int aArrayLen, int aOffset, int aLength, int aSize)
        {
        int end = aOffset + aLength;
        // A negative end catches int overflow: offset 1 with length Integer.MAX_VALUE wraps below
        // zero.
        if ( ( aOffset < 0 ) || ( end < 0 ) || ( end > aArrayLen ) )
            {
            throw new IndexOutOfBoundsException();
            }
        else if ( aLength * aSize > iMaxLength )  // won't fit
            {
            throw new IndexOutOfBoundsException();
            }
        }

    // Java Native Interface

    private native int _new( int aMaxLength );
    private native void _delete( int aHandle );
    private native int _setBytes(   int aHandle, byte[] aArray, int aOffset, int aLength );
    private native int _getBytes(   int aHandle, byte[] aArray, int aOffset, int aLength );
    private native int _setInts(    int aHandle, int[]  aArray, int aOffset, int aLength );
    private native int _getInts(    int aHandle, int[]  aArray, int aOffset, int aLength );
    }
