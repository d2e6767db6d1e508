/*
 * Carries the integer status a producer posts through setException to the thread that reads the
 * Future.
 */
package com.galrara.midp.util;

public final class FutureException extends RuntimeException {

    public int getExceptionCode() {
        return iExceptionCode;
    }


    /* package private */ FutureException(int aExceptionCode) {
        super("Exception code: " + aExceptionCode);
        iExceptionCode = aExceptionCode;
    }


    private int iExceptionCode;
}
