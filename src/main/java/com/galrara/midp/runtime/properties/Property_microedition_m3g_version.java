/*
 * Reports the M3G graphics API version as the fixed string 1.0.
 */
package com.galrara.midp.runtime.properties;

import com.galrara.midp.runtime.PropertyHandler;

/**
 * Support m3g graphics.
 */
public final class Property_microedition_m3g_version implements PropertyHandler {
    public String getProperty() {
        return "1.0";
    }
}
