/*
 * Reports available COMM port names by passing the native CommPortsHelper listing through
 * unchanged.
 */
package com.galrara.midp.runtime.properties;

import com.galrara.midp.runtime.PropertyHandler;

/**
 * Commports.
 */
public final class Property_microedition_commports implements PropertyHandler {
    public String getProperty() {
        return CommPortsHelper._ListPorts();
    }
};
