/*
 * Reports the FileConnection API version as the fixed string 1.0, built as a new String each call.
 */
package com.galrara.midp.runtime.properties;

import com.galrara.midp.runtime.PropertyHandler;

/**
 * Support file protocol.
 */
public final class Property_microedition_io_file_FileConnection_version implements PropertyHandler {
    public String getProperty() {
        return new String("1.0");
    }
}
