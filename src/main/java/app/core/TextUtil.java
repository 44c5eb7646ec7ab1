package app.core;

/**
 * Helpers for plain text.
 */
public final class TextUtil {

    private TextUtil() {
    }

    /**
     * Precedes each character of text that occurs in chars with a backslash: escape("a\\b", "\\")
     * is "a\\\\b".
     */
    public static String escape(String text, String chars) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (chars.indexOf(c) != -1) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
}
