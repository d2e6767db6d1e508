/*
 * Answers the memory card directory root URI by asking FileConnectionSession once, then reusing
 * that answer on later calls.
 */
package com.galrara.midp.runtime.properties;

import com.galrara.midp.io.protocol.file.FileConnectionSession;
import com.galrara.midp.runtime.PropertyHandler;

/**
 * Memory card directory root URI
 */
public final class Property_fileconn_dir_memorycard implements PropertyHandler {
    private String iProperty = null;
    public String getProperty() {
        // A null lookup result leaves the cache empty, so the lookup is retried on the next call.
        if (null == iProperty)
            iProperty = FileConnectionSession.getProperty(FileConnectionSession.MEMORY_CARD_PROPERTY);
        return iProperty;
    }
}
