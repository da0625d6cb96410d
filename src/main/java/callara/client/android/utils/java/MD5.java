/*
 * Hashes UTF-8 text with MD5 and renders the 16-byte digest as hex through a character lookup
 * table.
 */
package callara.client.android.utils.java;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    /**
     * The MD5 of the UTF-8 text as 32 lower-case hex digits.
     */
    public static String md5(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            return new String(encodeHex(digest.digest(text.getBytes(StandardCharsets.UTF_8))));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide MD5, so this is not expected to be
            // reached.
            throw new IllegalStateException(e);
        }
    }

    public static char[] encodeHex(byte[] data) {
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // Masking after the shift drops sign extension. For byte 0xAB (-85), -85 >> 4 is -6,
            // whose low four bits 0xA pick 'a'; the low nibble 0xB then picks 'b'.
            out[2 * i] = HEX[(data[i] >> 4) & 0x0f];
            out[2 * i + 1] = HEX[data[i] & 0x0f];
        }
        return out;
    }
}
