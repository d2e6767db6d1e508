/*
 * Answers the localized ringtones directory root name from FileConnectionSession, looked up afresh
 * on every call with no caching.
 */
package com.galrara.midp.runtime.properties;

import com.galrara.midp.io.protocol.file.FileConnectionSession;
import com.galrara.midp.runtime.PropertyHandler;

/**
 * Ringtones directory root name
 */
public final class Property_fileconn_dir_tones_name implements PropertyHandler {
    public String getProperty() {
        return FileConnectionSession.getLocalizedProperty(FileConnectionSession.TONES_PROPERTY);
    }
}
