/*
 * Builds the private directory root URI from the running MIDlet's suite home folder on every call.
 */
package com.galrara.midp.runtime.properties;

import com.galrara.midp.runtime.MIDletExecutor;
import com.galrara.midp.runtime.MIDletInstance;
import com.galrara.midp.runtime.PropertyHandler;

/**
 * Private directory root URI
 */
public final class Property_fileconn_dir_private implements PropertyHandler {
    public String getProperty() {
        MIDletInstance currentMIDlet = MIDletExecutor.getCurrentMIDlet();
        String property = new String("file:///" + currentMIDlet.getSuiteHome() + "\\scratch\\");
        property = property.replace('\\', '/');
        return property;
    }
}
