/*
 * Hashes text with MD5 into a fixed-width lowercase hex string.
 */
package frame.util;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {

    /** MD5 of the text's UTF-8 bytes, as 32 lowercase hex digits. */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // Signum 1 reads the bytes as positive, and %032x restores the leading zeros that
            // BigInteger drops.
            return String.format("%032x", new BigInteger(1, hash));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
