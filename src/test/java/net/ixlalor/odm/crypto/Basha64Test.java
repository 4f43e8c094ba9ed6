/*
 * Checks that Basha64.decrypt undoes Basha64.encrypt for lowercase hex text. The inputs are one
 * 86-character string and the SHA-1, SHA-256 and SHA-512 digests of twenty short inputs each,
 * which are 40, 64 and 128 hex characters long.
 */
package net.ixlalor.odm.crypto;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class Basha64Test {
    private static String roundTrip(String text) {
        return Basha64.decrypt(Basha64.encrypt(text.toCharArray()).toCharArray());
    }

    @Test
    public void shaTextComesBackAfterObfuscation() throws Exception {
        // "0", then 84 times "a", then "f": 86 characters that begin and end with different
        // digits.
        StringBuilder longText = new StringBuilder("0");
        for (int i = 0; i < 84; i++) {
            longText.append('a');
        }
        longText.append('f');
        assertEquals(longText.toString(), roundTrip(longText.toString()));

        for (String algorithm : new String[]{"SHA-1", "SHA-256", "SHA-512"}) {
            for (int i = 0; i < 20; i++) {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance(algorithm).digest(("text" + i).getBytes(StandardCharsets.UTF_8))) {
                    // %02x on a signed byte prints two lowercase digits, so (byte) -1 gives ff,
                    // and each digest doubles in length as text.
                    hex.append(String.format("%02x", b));
                }
                assertEquals(hex.toString(), roundTrip(hex.toString()));
            }
        }
    }
}
