package util;

/**
 * Starts a StringBuilder with the given parts, for log and reply texts that callers then extend
 * with append.
 */
public final class StringHelper {
    private StringHelper() {
    }

    public static StringBuilder concat(Object... parts) {
        StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder;
    }
}
