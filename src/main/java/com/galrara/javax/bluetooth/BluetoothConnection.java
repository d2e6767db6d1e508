package com.galrara.javax.bluetooth;

/**
 * A Bluetooth connection (btspp, btgoep, btl2cap).
 */
public interface BluetoothConnection
{
}
