package com.galrara.javax.obex;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Authentication response header (0x4E). Tag-length-value triplets: 0x00 the 16-byte digest,
 * 0x01 the user id (left out when there is none), 0x02 the nonce it answers.
 */
final class AuthenticationResponse extends ByteSequenceHeader {
    private byte[] iDigest;
    private byte[] iUserId;

    AuthenticationResponse() {
        super(AUTH_RESPONSE_ID);
    }

    AuthenticationResponse(byte[] aDigest, byte[] aUserName, byte[] aNonce) throws IOException {
        super(AUTH_RESPONSE_ID, encode(aDigest, aUserName, aNonce));
        iDigest = aDigest;
        iUserId = aUserName;
    }

    byte[] getDigest() {
        return iDigest;
    }

    /** @return the user id, or null if the response has none */
    byte[] getUserId() {
        return iUserId;
    }

    Object readValue(DataInput aInput) throws IOException {
        byte[] bytes = (byte[]) super.readValue(aInput);
        iDigest = AuthenticationChallenge.find(bytes, 0);
        iUserId = AuthenticationChallenge.find(bytes, 1);
        return bytes;
    }

    private static byte[] encode(byte[] aDigest, byte[] aUserName, byte[] aNonce) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        AuthenticationChallenge.writeTriplet(out, 0, aDigest);
        AuthenticationChallenge.writeTriplet(out, 1, aUserName);
        AuthenticationChallenge.writeTriplet(out, 2, aNonce);
        return bytes.toByteArray();
    }
}
