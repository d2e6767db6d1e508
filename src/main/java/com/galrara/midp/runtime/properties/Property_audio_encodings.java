package com.galrara.midp.runtime.properties;

import com.galrara.midp.runtime.PropertyHandler;

/**
 * Support audio/wav, audio/au, audio/amr and audio/raw encodings.
 */
public final class Property_audio_encodings implements PropertyHandler {
    public String getProperty() {
        // Space-separated encoding= entries, one for each supported audio type.
        return "encoding=audio/wav encoding=audio/au encoding=audio/amr encoding=audio/raw";
    }
}
