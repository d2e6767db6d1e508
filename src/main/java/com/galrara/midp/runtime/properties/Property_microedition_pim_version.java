/*
 * Reports the PIM API version, returning the fixed PIM_API_VERSION constant of 1.0 on every call.
 */
package com.galrara.midp.runtime.properties;

import com.galrara.midp.runtime.PropertyHandler;

/**
 * Support PIM.
 */
public final class Property_microedition_pim_version implements PropertyHandler {
    
    // API version
    private static final String PIM_API_VERSION = "1.0";
    
    public String getProperty() {
        return PIM_API_VERSION;
    }
};
