package com.galrara.javax.obex;

import java.io.IOException;

/**
 * This class is used to manage the headers within a request.
 */
public final class RequestHeaders extends Headers {

    public RequestHeaders() {
    }

    /**
     * A null original yields an empty container.
     */
    RequestHeaders(RequestHeaders aOriginal) {
        if (aOriginal != null) {
            copy(aOriginal);
        }
    }

    // This method is not supported within a request packet and as such it
    // just throws an IOException.
    /**
     * This method should never be called.
     * 
     * @throws IOException
     */
    public int getResponseCode() throws IOException {
        // Requests carry no response code, so this always throws.
        throw new IOException();
    }
}
