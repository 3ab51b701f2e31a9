/*
 * Static helpers that only join values with the + operator and pass the result to
 * android.util.Log, so a null prefix, value or suffix shows up as the text "null" instead of
 * throwing.
 */
package aidc.uhf.pda.args_comm;

import android.util.Log;

/** Small string and log helpers shared by the SDK layers and the app. */
public final class BleResultFormatter {
    private BleResultFormatter() {
    }

    /** prefix + value + suffix. */
    public static String format(Object value, String prefix, String suffix) {
        return prefix + value + suffix;
    }

    /** value followed by text. */
    public static String format(Object value, String text) {
        return value + text;
    }

    public static String toText(Object value, String suffix) {
        return value + suffix;
    }

    public static String withSuffix(String name, String suffix) {
        return name + suffix;
    }

    public static String join(Object first, Object second) {
        // String.valueOf on the first value makes this text joining even for two numbers: join(1,
        // 2) gives "12", not 3.
        return String.valueOf(first) + second;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String concatWithInt(String first, String second, int value) {
        // Joins left to right, so the int is added as text: ("a", "b", 7) gives "ab7".
        return first + second + value;
    }

    /** The byte as decimal text, then the separator (as in version strings "1.2.3"). */
    public static String formatByte(int value, String separator) {
        // For example, (3, ".") gives "3.", one part of a dotted version string.
        return value + separator;
    }

    /** Appends value, zero-padded to at least digits digits. */
    public static String appendNumbers(StringBuilder sb, int value, int digits) {
        String s = String.valueOf(value);
        // Adds one '0' for each digit short of the width before the number itself: (sb, 7, 3) adds
        // "007". A longer number is never cut.
        for (int i = s.length(); i < digits; i++) {
            sb.append('0');
        }
        // Returns the whole builder text, including anything that was in sb before.
        return sb.append(s).toString();
    }

    public static StringBuilder builderOf(String start) {
        return new StringBuilder(start);
    }

    public static StringBuilder tagged(String tag, String separator) {
        return new StringBuilder(tag).append(separator);
    }

    public static String finishRecord(StringBuilder sb, String last, String separator) {
        return sb.append(last).append(separator).toString();
    }

    public static void log(String prefix, Object message, String tag) {
        // The tag comes last in these log helpers but is Log's first argument; prefix and message
        // together form the log text.
        Log.d(tag, prefix + message);
    }

    public static void warn(String prefix, Object message, String tag) {
        Log.w(tag, prefix + message);
    }

    public static void logError(String prefix, Object message, String tag) {
        Log.e(tag, prefix + message);
    }
}
