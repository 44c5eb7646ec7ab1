/*
 * Percent-encodes and decodes parameter text, and splits a parameter string into KeyValuePair
 * entries through QueryTokenizer.
 */
package app.core;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;

public final class UrlCodec {
    static {
        // Looking up the charset at class load throws if the JVM lacks it.
        Charset.forName("utf8");
    }

    public static String encodeParam(String value) {
        StringBuilder output = new StringBuilder(value.length() << 1);
        int length = value.length();

        for (int i = 0; i < length; ++i) {
            char c = value.charAt(i);
            // Only these six characters are escaped; '=', quotes and non-ASCII characters pass
            // through unchanged, so 'a b&c' becomes 'a%20b%26c'.
            switch (c) {
            case ' ':
                output.append("%20");
                break;
            case '%':
                output.append("%25");
                break;
            case '&':
                output.append("%26");
                break;
            case '+':
                output.append("%2B");
                break;
            case ';':
                output.append("%3B");
                break;
            case '?':
                output.append("%3F");
                break;
            default:
                output.append(c);
            }
        }

        return output.toString();
    }

    public static String decodeParam(String value) {
        StringBuilder output = new StringBuilder(value.length());
        for (int i = 0, l = value.length(); i < l; ++i) {
            char c = value.charAt(i);
            switch (c) {
            case '%':
                // Each '%XX' becomes one char with that code, with no UTF-8 joining and no '+' to
                // space: 'a%20b' gives 'a b'. A '%' without two hex digits after it throws.
                c = (char) Integer.parseInt(value.substring(i + 1, i + 3), 16);
                i += 2;
                break;
            }

            output.append(c);
        }

        // An empty result becomes null, so an empty value such as the one in 'a=;b' comes back
        // from QueryTokenizer as null.
        return output.length() == 0 ? null : output.toString();
    }

    public static Collection splitParams(String s, char delim) {
        if (s == null) {
            return null;
        }

        Collection r = new ArrayList();

        // One KeyValuePair is added per nextParam() call until the tokenizer's position reaches
        // the end of s.
        final QueryTokenizer p = new QueryTokenizer(s, delim);
        while (p.hasNext()) {
            r.add(p.nextParam());
        }
        return r;
    }
}
