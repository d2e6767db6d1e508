package com.galrara.javax.obex;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests for the authentication nonce and digest.
 */
final class MD5 {
    private MD5() {
    }

    /** @return the 16-byte MD5 digest of aBytes */
    static byte[] digest(byte[] aBytes) {
        try {
            return MessageDigest.getInstance("MD5").digest(aBytes);
        }
        catch (NoSuchAlgorithmException ex) {
            throw new RuntimeException(ex.toString());
        }
    }
}
