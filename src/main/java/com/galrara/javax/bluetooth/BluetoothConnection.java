package com.galrara.javax.bluetooth;

/**
 * A Bluetooth connection (btspp, btgoep, btl2cap): the service UID it was accepted under and the
 * flag that tells whether the remote device has been authorized for it.
 */
public interface BluetoothConnection
{
    /**
     * The UID of the notifier that accepted this connection; 0 for a client connection.
     */
    int getSymbianUID();

    /**
     * The lock to hold across isAuthorized and setAuthorized.
     */
    Object getAuthorizationLock();

    boolean isAuthorized();

    void setAuthorized();
}
