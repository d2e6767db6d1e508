/*
 * Stand-in for the OS side of CommPortsHelper: the names of the serial ports (CommPeer),
 * separated by commas.
 */
package com.galrara.midp.runtime.properties;

import com.galrara.javax.comm.CommPeer;

final class CommPortsHelperNatives {
    static String _ListPorts() {
        return String.join(",", CommPeer.PORTS);
    }
}
