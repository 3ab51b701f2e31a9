package codec;

import java.util.Arrays;
import java.util.Locale;

/**
 * Byte helpers of the RM protocol parser (RfidSerialReader).
 */
public final class ByteUtils {
    private ByteUtils() {
    }

    /**
     * The first len bytes as an unsigned big-endian number. For example, 03 98 gives 920.
     */
    public static int toInt(byte[] bytes, int len) {
        int value = 0;
        for (int i = 0; i < len; i++) {
            value = value << 8 | (bytes[i] & 0xFF);
        }
        return value;
    }

    /**
     * Upper-case hex with a space between bytes, e.g. "E2 00 34"; null for null.
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            if (hex.length() > 0) {
                hex.append(' ');
            }
            hex.append(String.format(Locale.ROOT, "%02X", b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Drops the zero bytes that pad a fixed-size text field at its end.
     */
    public static byte[] trimPadding(byte[] bytes) {
        int end = bytes.length;
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(bytes, end);
    }
}
