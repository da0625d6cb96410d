package callara.client.android.utils.java;

/**
 * int to 4 bytes and back, big-endian (the framing of the server protocol).
 */
public class BitUtils {

    public static byte[] int2Bytes(int value) {
        return new byte[]{(byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8), (byte) value};
    }

    public static int bytes2Int(byte[] bytes) {
        return (bytes[0] & 0xff) << 24 | (bytes[1] & 0xff) << 16 | (bytes[2] & 0xff) << 8 | (bytes[3] & 0xff);
    }
}
