package app.core;

import arc.json.JSONException;

import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A JSON object read from text. Values are String, Long, BigDecimal, Boolean, JsonObject,
 * JsonArray, or null for a JSON null.
 */
public final class JsonObject {
    private final Map<String, Object> members = new LinkedHashMap<>();

    public JsonObject(String source) {
        Parser p = new Parser(source);
        p.expect('{');
        p.readObject(this);
        if (p.next() != 0) {
            throw p.error("Text after the end of the object");
        }
    }

    private JsonObject() {
    }

    public Set<String> keySet() {
        return members.keySet();
    }

    /**
     * The value of the member, or null when there is none.
     */
    public Object opt(String key) {
        return members.get(key);
    }

    private static final class Parser {
        private final String text;
        private int pos = 0;

        Parser(String text) {
            this.text = text;
        }

        /**
         * The next character that is not white space, consumed; 0 at the end.
         */
        char next() {
            while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
                pos++;
            }
            return pos < text.length() ? text.charAt(pos++) : 0;
        }

        void expect(char c) {
            if (next() != c) {
                throw error("Expected '" + c + "'");
            }
        }

        JSONException error(String message) {
            return new JSONException(message + " at character " + pos);
        }

        /**
         * The members after the opening brace, up to the closing one.
         */
        void readObject(JsonObject o) {
            char c = next();
            while (c != '}') {
                if (c != '"') {
                    throw error("Expected a member name");
                }
                String key = readString();
                expect(':');
                o.members.put(key, readValue(next()));
                c = next();
                if (c == ',') {
                    c = next();
                } else if (c != '}') {
                    throw error("Expected ',' or '}'");
                }
            }
        }

        Object readValue(char c) {
            switch (c) {
                case 0:
                    throw error("Unexpected end of text");
                case '"':
                    return readString();
                case '{':
                    JsonObject o = new JsonObject();
                    readObject(o);
                    return o;
                case '[':
                    JsonArray a = new JsonArray();
                    c = next();
                    while (c != ']') {
                        a.list.add(readValue(c));
                        c = next();
                        if (c == ',') {
                            c = next();
                        } else if (c != ']') {
                            throw error("Expected ',' or ']'");
                        }
                    }
                    return a;
                default:
                    int start = pos - 1;
                    while (pos < text.length() && "{}[],:\" \t\r\n".indexOf(text.charAt(pos)) == -1) {
                        pos++;
                    }
                    String word = text.substring(start, pos);
                    switch (word) {
                        case "true":
                            return Boolean.TRUE;
                        case "false":
                            return Boolean.FALSE;
                        case "null":
                            return null;
                        default:
                            try {
                                return word.matches("-?\\d+") && new BigDecimal(word).toBigInteger().bitLength() < 64
                                        ? (Object) Long.valueOf(word) : new BigDecimal(word);
                            } catch (NumberFormatException e) {
                                throw error("Unexpected value '" + word + "'");
                            }
                    }
            }
        }

        /**
         * The characters after an opening quote, up to the closing one, with escapes resolved.
         */
        String readString() {
            StringBuilder sb = new StringBuilder();
            while (pos < text.length()) {
                char c = text.charAt(pos++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c == '\\' && pos < text.length()) {
                    c = text.charAt(pos++);
                    switch (c) {
                        case 'b': c = '\b'; break;
                        case 'f': c = '\f'; break;
                        case 'n': c = '\n'; break;
                        case 'r': c = '\r'; break;
                        case 't': c = '\t'; break;
                        case 'u':
                            if (pos + 4 > text.length()) {
                                throw error("Incomplete \\u escape");
                            }
                            c = (char) Integer.parseInt(text.substring(pos, pos + 4), 16);
                            pos += 4;
                            break;
                        default:
                            break;
                    }
                }
                sb.append(c);
            }
            throw error("Unterminated string");
        }
    }
}
