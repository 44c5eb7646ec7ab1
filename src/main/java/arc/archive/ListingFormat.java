package arc.archive;

import app.core.DataSizes;

/**
 * Column formatting for archive listings.
 */
public final class ListingFormat {

    /**
     * Appends the value (an empty one when null), padded with spaces to the width, and a space.
     */
    public static String appendColumn(String text, String value, int width) {
        StringBuilder sb = new StringBuilder(text).append(value == null ? "" : value);
        while (sb.length() < text.length() + width) {
            sb.append(' ');
        }
        return sb.append(' ').toString();
    }

    /**
     * The byte count, or "?" when unknown (negative).
     */
    public static String formatBytes(long size) {
        return size < 0 ? "?" : Long.toString(size);
    }

    /**
     * The size in readable units, such as "1.5 MB", or "?" when unknown (negative).
     */
    public static String formatSize(long size) {
        return size < 0 ? "?" : DataSizes.formatBytes(size);
    }
}
