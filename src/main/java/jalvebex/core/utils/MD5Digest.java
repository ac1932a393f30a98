/*
 * Hashes a string's UTF-8 bytes with MD5 and writes the 16-byte digest as 32 hex digits.
 */
package jalvebex.core.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digest of a string's UTF-8 bytes, as 32 lower-case hex digits.
 */
public class MD5Digest {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * Null gives null.
     */
    public static String getMD5Digest(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            char[] out = new char[digest.length * 2];
            for (int i = 0; i < digest.length; i++) {
                // Each byte gives two digits, high nibble first. The mask undoes the sign
                // extension of >> on a negative byte, so 0xA7 gives 'a' then '7'.
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
