package com.galrara.midp.runtime.properties;

import com.galrara.midp.runtime.PropertyHandler;

/**
 * Report that MMAPI does not support audio mixing.
 */
public final class Property_supports_mixing implements PropertyHandler {
    public String getProperty() {
        // The text false tells callers mixed audio playback is not offered.
        return "false";
    }
};
