/*
 * Reports that audio capture is supported by always returning the string true.
 */
package com.galrara.midp.runtime.properties;

import com.galrara.midp.runtime.PropertyHandler;

/**
 * Support audio capture.
 */
public final class Property_supports_audio_capture implements PropertyHandler {
    public String getProperty() {
        return "true";
    }
}
