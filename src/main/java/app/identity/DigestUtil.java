/*
 * Turns text into its lower-case hex MD5, two hex digits per digest byte.
 */
package app.identity;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil {
    /**
     * Lower-case hex MD5 of the UTF-8 text: 32 characters.
     */
    public static String digest(String text) {
        try {
            byte[] hash = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder buf = new StringBuilder();
            for (byte b : hash) {
                // %02x pads to two digits and prints a negative byte unsigned, so (byte) -1
                // becomes "ff" and 10 becomes "0a".
                buf.append(String.format("%02x", b));
            }
            return buf.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
