/*
 * Supplies the file separator property, always answering with a single forward slash.
 */
package com.galrara.midp.runtime.properties;

import com.galrara.midp.runtime.PropertyHandler;

/**
 * File separator.
 */
public final class Property_file_separator implements PropertyHandler {
    public String getProperty() {
        return new String("/");
    }
}
