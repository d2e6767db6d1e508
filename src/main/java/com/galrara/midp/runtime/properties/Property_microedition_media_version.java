/*
 * Reports the MMAPI version as the fixed string 1.1 on every call.
 */
package com.galrara.midp.runtime.properties;

import com.galrara.midp.runtime.PropertyHandler;

/**
 * Support MMAPI 1.1.
 */
public final class Property_microedition_media_version implements PropertyHandler {
    public String getProperty() {
        return "1.1";
    }
}
