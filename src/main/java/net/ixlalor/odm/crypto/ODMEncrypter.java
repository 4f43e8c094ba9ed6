/*
 * Turns text into a fixed-length hex SHA-256 fingerprint with a single static method and no state.
 */
package net.ixlalor.odm.crypto;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest helper for device data: Util derives its AES key through encodeToSHA256.
 */
public class ODMEncrypter {
    /**
     * SHA-256 of the UTF-8 bytes as 64 lowercase hex digits; null for null.
     */
    public static String encodeToSHA256(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes exactly two digits, negatives included: -1 gives "ff" and 10
                // gives "0a", so 32 digest bytes make 64 digits.
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this unchecked wrap is not expected to
            // fire.
            throw new IllegalStateException(e);
        }
    }
}
