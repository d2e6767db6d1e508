/*
 * Reports that recording is supported by always returning the string true.
 */
package com.galrara.midp.runtime.properties;

import com.galrara.midp.runtime.PropertyHandler;

/**
 * Support recording.
 */
public final class Property_supports_recording implements PropertyHandler {
    public String getProperty() {
        return "true";
    }
}
