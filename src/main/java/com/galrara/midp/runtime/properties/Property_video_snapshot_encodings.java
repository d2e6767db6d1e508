/*
 * Lists snapshot image encodings as space-separated encoding= entries, giving png and jpeg both as
 * bare names and with image/ prefixes.
 */
package com.galrara.midp.runtime.properties;

import com.galrara.midp.runtime.PropertyHandler;

/**
 * Support png, jpeg, jpg, gif, bmp image.
 */
public final class Property_video_snapshot_encodings implements PropertyHandler {
    public String getProperty() {
        return "encoding=png encoding=jpeg encoding=image/png encoding=image/jpeg "
               + "encoding=image/jpg encoding=image/gif encoding=image/bmp";
    }
}
