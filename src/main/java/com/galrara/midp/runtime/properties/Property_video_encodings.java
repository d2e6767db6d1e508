/*
 * Reports supported video encodings as a single encoding=video/3gpp entry in space-separated key
 * form.
 */
package com.galrara.midp.runtime.properties;

import com.galrara.midp.runtime.PropertyHandler;

/**
 * Support video/3gpp encoding.
 */
public final class Property_video_encodings implements PropertyHandler {
    public String getProperty() {
        return "encoding=video/3gpp";
    }
}
