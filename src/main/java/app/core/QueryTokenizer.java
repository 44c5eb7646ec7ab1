/*
 * Splits a parameter string into key/value pairs, one pair per nextParam() call; position marks
 * where the next call resumes, and callers loop while hasNext().
 */
package app.core;

final class QueryTokenizer {
    private String text;
    private char delimiter;
    private int position;

    public QueryTokenizer(String s, char delim) {
        text = s;
        delimiter = delim;
        position = 0;
    }

    public final boolean hasNext() {
        return position < text.length();
    }

    public final KeyValuePair nextParam() {
        if (!hasNext()) {
            return null;
        }
        String key = null;
        String value = null;

        boolean equals = false;
        boolean semicolon = false;
        int start = position;
        char c;
        while (position < text.length()) {
            c = text.charAt(position);
            ++position;

            if (c == '=') {
                equals = true;
                break;
            }

            if (c == delimiter) {
                semicolon = true;
                break;
            }

        }
        // Example with ';': from 'a = 1;b', the first call yields key 'a' and value ' 1', since
        // only the key is trimmed. The second call yields key 'b' with a null value.
        if (equals) {
            if (position <= text.length()) {
                key = text.substring(start, position - 1);
                key = key.trim();
            }
            int s = position;
            boolean q = false;
            // When '=' is the last character, value stays null.
            if (position < text.length()) {
                // delimiters inside double quotes do not end the value
                while (position < text.length()) {
                    c = text.charAt(position);
                    ++position;
                    if (c == '"') {
                        q = !q;
                    } else {
                        if (c == delimiter && !q) {
                            semicolon = true;
                            break;
                        }
                    }
                }
                // A scan that stopped on a delimiter leaves position one past it, so the delimiter
                // is dropped. Quote characters stay in the text passed to decodeParam.
                int stop = semicolon ? position - 1 : position;
                String v = text.substring(s, stop);
                value = UrlCodec.decodeParam(v);
            }
        } else {
            int stop = semicolon ? position - 1 : position;
            key = text.substring(start, stop);
            key = key.trim();
        }
        return new KeyValuePair(key, value);
    }
}
