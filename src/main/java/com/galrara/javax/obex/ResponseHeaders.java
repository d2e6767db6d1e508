package com.galrara.javax.obex;

import java.io.IOException;

/**
 * This class is used to manage headers within a response packet.
 */
public final class ResponseHeaders extends Headers {

    private int iResponseCode;

    public ResponseHeaders(int aResponseCode) {
        iResponseCode = aResponseCode;
    }
    
    /**
     * This constructor leaves iResponseCode at 0; it does not take the original's code itself.
     */
    ResponseHeaders(ResponseHeaders aOriginal) {
        if (aOriginal != null) {
            copy(aOriginal);
        }
    }

    public int getResponseCode() throws IOException {
        return iResponseCode;
    }
}
