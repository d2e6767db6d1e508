package com.galrara.javax.bluetooth;

import com.galrara.gcf.ServerConnectionEndPoint;
import com.galrara.gcf.URI;

import java.io.IOException;

/**
 * Base of the Bluetooth notifiers (btspp, btgoep, btl2cap): a server end point in the Bluetooth
 * session. Its native peer takes a channel or PSM and registers the service when opened; the
 * connections it accepts are created with the notifier as their session.
 */
public abstract class BluetoothConnectionNotifier extends ServerConnectionEndPoint
{
    /**
     * The URI of the notifier, given to the connections it accepts.
     */
    protected URI iUri;

    /**
     * The UID of the service, carried by the accepted connections; 0, as no service UID is
     * assigned.
     */
    protected int iSymbianUID;

    protected BluetoothConnectionNotifier( URI aUri, int aMode ) throws IOException
    {
        super( BluetoothConnectionSession.getSession(), aUri, aMode );
        iUri = aUri;
    }
}
