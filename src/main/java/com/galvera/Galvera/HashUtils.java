/*
 * Hashes text to a fixed-length string with two hex characters per digest byte, which is 64
 * characters for SHA-256.
 */
package com.galvera.Galvera;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class HashUtils {
    /**
     * The SHA-256 digest of the text's UTF-8 bytes, in upper-case hex.
     */
    public static String hash(String text) throws NoSuchAlgorithmException {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // %02X pads to two digits, so byte 0x0A gives "0A" and byte -1 gives "FF".
            hex.append(String.format("%02X", b));
        }
        return hex.toString();
    }
}
