/*
 * Stand-in for the OS side of HttpsConnectionNative's native: the security information that the
 * phone's HTTP stack took from the TLS session of the transaction (HttpConnectionNativeNatives).
 */
package com.galrara.midp.io.protocol.http;

final class HttpsConnectionNativeNatives {
    static String[] _getSecurityInfo(HttpsConnectionNative aConnection, int aHandle, long[] aValidity) {
        HttpConnectionNativeNatives.Transaction transaction = HttpConnectionNativeNatives.sTransactions.get(aHandle);
        System.arraycopy(transaction.iValidity, 0, aValidity, 0, 2);
        return transaction.iSecurityInfo;
    }
}
