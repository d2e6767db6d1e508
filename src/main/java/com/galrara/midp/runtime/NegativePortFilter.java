/*
 * Blocks any URI whose raw port string equals one of the configured ports, or every URI when the
 * list holds "*".
 */
package com.galrara.midp.runtime;

import com.galrara.j2me.net.URI;

final class NegativePortFilter implements ConnectionFilter {
    private String[] iPorts;

    NegativePortFilter(String[] thePorts) {
        iPorts = thePorts;
    }

    // ConnectionFilter

    public boolean blocked(URI aURI) {
        String port = aURI.getRawPort();

        for (int i = 0, nPorts = iPorts.length; i < nPorts; i++) {
            // Comparison is on raw strings, so "080" does not match "80".
            if ("*".equals(iPorts[i]) || iPorts[i].equals(port)) return true;
        }

        return false;
    }
}
