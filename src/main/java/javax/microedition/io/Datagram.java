package javax.microedition.io;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * A datagram: a buffer with an address, read and written through DataInput and DataOutput.
 */
public interface Datagram extends DataInput, DataOutput {
    String getAddress();

    byte[] getData();

    int getLength();

    int getOffset();

    void setAddress(String aAddress) throws IOException;

    void setAddress(Datagram aReference);

    void setLength(int aLength);

    void setData(byte[] aBuffer, int aOffset, int aLength);

    void reset();
}
