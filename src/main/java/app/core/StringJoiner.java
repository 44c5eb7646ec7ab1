/*
 * Static string helpers: quote escaping and unescaping, null-safe comparisons, blank and empty
 * tests, trimming, joining, padding, capitalizing and shortening. Each method stands alone.
 * unescapeString hands a shared iterator to readOctalEscape and readUnicodeEscape to consume
 * escape digits, and it rethrows any failure through sneakyThrow.
 */
package app.core;

import java.nio.charset.Charset;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Collection;
import java.util.Iterator;

public final class StringJoiner {

    static {
        Charset.forName("UTF-8");
    }

    public static String escapeSingleQuoted(String s) {
        return escape(s, "\\", '\'');
    }

    public static String escapeDoubleQuoted(String s) {
        return escape(s, "\\", '"');
    }

    /**
     * Escapes double quotes with the given string instead of a backslash.
     */
    public static String escapeWith(String s, String with) {
        return escape(s, with, '"');
    }

    // inserts escapeChars before every occurrence of quoteChar
    private static String escape(String s, String escapeChars, char quoteChar) {
        if (s == null) return null;

        // With no quote present, the same string is returned without copying.
        if (s.indexOf(quoteChar) == -1) {
            return s;
        }

        StringBuilder sb = new StringBuilder(s.length()+16);

        int next = -1;
        int prev = 0;

        // Each pass copies from prev up to the quote and adds escapeChars; prev then moves onto
        // the quote, so the quote opens the next copied piece. Example: a'b with quote ' and
        // escape \ gives a, then \, then 'b, making a\'b.
        while ((prev >= 0) && (next = s.indexOf(quoteChar, next + 1)) != -1) {
            sb.append(s.substring(prev, next));
            sb.append(escapeChars);

            prev = next;
        }

        sb.append(s.substring(prev));
        return sb.toString();
    }

    /**
     * Two nulls count as equal; a null and a non-null never do.
     */
    public static boolean equalsNullSafe(String string, String otherString) {
        if (string == null) {
            return (otherString == null);
        } else if (otherString == null) {
            return false;
        } else return string.equals(otherString);
    }

    public static boolean equalsIgnoreCaseNullSafe(String s1, String s2) {
        if (s1 == null) {
            return (s2 == null);
        } else if (s2 == null) {
            return false;
        } else return s1.equalsIgnoreCase(s2);
    }

    /**
     * Null and "" return false here; only a non-empty string made wholly of whitespace returns
     * true. isBlankOrNull treats null and "" as blank instead.
     */
    public static boolean isBlank(String str) {
        if ((str == null) || (str.length() == 0)) return false;

        for (int i = 0; i < str.length(); i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }

        return true;
    }


    /**
     * Drops leading characters that Character.isWhitespace accepts: "  ab" becomes "ab", and an
     * all-whitespace string becomes "". Null and "" come back unchanged.
     */
    public static String trimLeadingWhitespace(String str) {
        if ((str == null) || (str.length() == 0)) return str;

        int stopTrim = 0;
        while (stopTrim < str.length()) {
            if (Character.isWhitespace(str.charAt(stopTrim))) {
                stopTrim++;
            } else {
                break;
            }
        }

        if (stopTrim > 0) return str.substring(stopTrim);

        return str;
    }

    /**
     * Strips every leading and every trailing double quote, however many there are: two quotes,
     * ab, one quote becomes ab. Null and "" come back unchanged.
     */
    public static String trimDoubleQuotes(String str, char quoteChar) {

        // strip leading quote
        if ((str == null) || (str.length() == 0)) {
            return str;
        }

        int left = 0;
        while (left < str.length()) {
            if (str.charAt(left) == '"') {
                left++;
            } else break;
        }

        if (left > 0) {
            str = str.substring(left);
        }

        // strip trailing quote
        if ((str != null) && (str.length() != 0)) {
            int right = str.length() - 1;
            while (right >= 0) {
                if (str.charAt(right) == '"') {
                    right--;
                } else break;
            }
            if (right == str.length() - 1) {
                // no trailing quotes found
            } else if (right >= 0) {
                str = str.substring(0, right + 1);
            } else {
                str = null;
            }
        }
        return str;
    }

    /**
     * Walks the text one char at a time, and a backslash starts an escape whose decoded char
     * replaces the pair. A backslash before quoteChar or before another backslash yields that
     * char. t, b, n, r and f become control chars, digits start an octal escape, and u starts a
     * four-digit hex escape. Anything else, or a backslash at the very end, fails. Example: a,
     * backslash, n becomes a followed by a newline.
     */
    public static String unescapeString(String location, char quoteChar) {

        try {
            StringBuffer sb = new StringBuffer(location.length());

            StringCharacterIterator i = new StringCharacterIterator(location);
            for (char ch = i.current(); ch != CharacterIterator.DONE; ch = i.next()) {
                switch (ch) {
                    case '\\':
                        ch = i.next();
                        if (ch == CharacterIterator.DONE) {
                            throw new Exception("Invalid string literal - unexpected end of escape.");
                        }
                        if (ch == quoteChar) {
                            break;
                        }
                        switch (ch) {
                            case 't':
                                ch = '\t';
                                break;
                            case 'b':
                                ch = '\b';
                                break;
                            case 'n':
                                ch = '\n';
                                break;
                            case 'r':
                                ch = '\r';
                                break;
                            case 'f':
                                ch = '\f';
                                break;
                            // A first digit 0 to 3 allows up to three octal digits, which stay
                            // within 0377; other first digits allow up to two.
                            case '0':
                            case '1':
                            case '2':
                            case '3':
                                ch = readOctalEscape(i, 3);
                                break;
                            case '4':
                            case '5':
                            case '6':
                            case '7':
                            case '8':
                            case '9':
                                ch = readOctalEscape(i, 2);
                                break;
                            case 'u':
                                ch = readUnicodeEscape(i);
                                break;
                            case '\\':
                                break;
                            default:
                                throw new Exception("Invalid string literal - invalid escape sequence");
                        }
                        break;
                }

                sb.append(ch);
            }

            return sb.toString();

        } catch (Throwable e) {
            // Any failure, including the checked Exception thrown above, leaves through
            // sneakyThrow unchanged and undeclared.
            throw sneakyThrow(e);
        }
    }

    /**
     * Called with the iterator on the u. It takes up to four following chars as hex, so 0041 gives
     * 0x41, which is 65. It stops after the fourth char or at the end, then steps back one so the
     * caller's next() lands just past the escape.
     */
    private static char readUnicodeEscape(StringCharacterIterator i) {
        StringBuffer hex = new StringBuffer(4);
        char ch = i.next();
        while ((ch != CharacterIterator.DONE) && (hex.length() != 4)) {
            hex.append(ch);
            ch = i.next();
        }
        i.previous();
        return (char) Integer.parseInt(hex.toString(), 16);
    }

    /**
     * Called with the iterator on the first digit. It adds further 0 to 7 digits until max are
     * held, so 101 gives 65. It steps back one at the end so the caller's next() resumes after the
     * digits.
     */
    private static char readOctalEscape(StringCharacterIterator i, int max) {
        StringBuffer hex = new StringBuffer(max);
        hex.append(i.current());
        char ch = i.next();
        while ((ch >= '0') && (ch <= '7') && (hex.length() != max)) {
            hex.append(ch);
            ch = i.next();
        }
        i.previous();
        return (char) Integer.parseInt(hex.toString(), 8);
    }

    /**
     * Comma-joins the elements' string forms inside brackets, as in [a,b]; a null or empty
     * collection gives [].
     */
    public static String toBracketedString(Collection fieldList) {
        StringBuffer buffer = new StringBuffer();
        buffer.append("[");

        if (fieldList != null) {
            Iterator iterator = fieldList.iterator();
            boolean first = true;
            while (iterator.hasNext()) {
                if (first) first = false;
                else buffer.append(",");
                buffer.append(iterator.next());
            }
        }
        buffer.append("]");

        return buffer.toString();
    }

    /**
     * A null iterator or no elements gives null, and a single element gives its toString. With
     * several elements, ignoreNulls true skips a null element along with its separator, while
     * false still writes the separator. So a, null, b joined by a comma gives a,b or a,,b. A null
     * separator joins without one.
     */
    public static String joinIterator(Iterator iterator, String separator,
        boolean ignoreNulls) {

        if (iterator == null) {
            return null;
        }

        if (!iterator.hasNext()) {
            return null;
        }

        Object first = iterator.next();

        if (!iterator.hasNext()) {
            return first.toString();
        }

        StringBuffer buf = new StringBuffer(256); // Java default is 16, probably too small

        if (first != null) {
            buf.append(first);
        }

        while(true) {
            if (ignoreNulls) {

                Object current;
                if (!iterator.hasNext()) {
                    // finished all non-nulls
                    break;
                } else if((current = iterator.next()) != null) {
                    if (separator != null) {
                        buf.append(separator);
                    }

                    buf.append(current);
                }
                // otherwise, loop to check hasNext and try for another non-null
            } else {
                if (!iterator.hasNext()) {
                    // finished
                    break;
                } else {
                    if (separator != null) {
                        buf.append(separator);
                    }

                    Object current;

                    if((current = iterator.next()) != null) {
                        buf.append(current);
                    }
                }
            }
        }

        return buf.toString();
    }

    /**
     * Joins the elements of an array with the separator between them; a null
     * separator joins them without one.
     */
    public static String joinArray(Object[] textArray, String separator) {
        int textCount = textArray == null ? 0 : textArray.length;
        String delimiter = separator;

        if (textArray == null) {
            return null;
        }

        if (delimiter == null) {
            delimiter = "";
        }

        // A null or empty array gives null, not an empty string.
        if (textCount <= 0) {
            return null;
        }

        // estimate the buffer size from the first element
        int textLength = textCount * ((textArray[0] == null ? 16 : textArray[0].toString().length())
            + delimiter.length());

        // For ab and c joined with -, the capacity is 2 * (2 + 1) = 6 and the result is ab-c.
        StringBuffer buf = new StringBuffer(textLength);

        for (int i = 0; i < textCount;  i++) {
            if (i > 0) {
                buf.append(delimiter);
            }

            // A null element adds nothing but keeps its separators, so a, null, b joined with -
            // gives a--b.
            if (textArray[i] != null)  {
                buf.append(textArray[i]);
            }
        }

        return buf.toString();
    }

    /**
     * Counts every '/' in the text: a/b/c gives 2, and text with none gives 0.
     */
    public static int countSlashes(String toSearch, char slashChar) {
        int next = toSearch.indexOf('/');
        if (next == -1) return 0;
        int i = 0;     // count of '/'

        while (next >= 0) {
            i++;
            next = toSearch.indexOf('/', next + 1);
        }
        return i;
    }

    public static boolean isNotEmpty(String value) {
        if (! isEmpty(value)) return true;
        return false;
    }

    public static boolean isEmpty(String value) {
        if (value == null) return true;
        if (value.length() == 0) return true;
        return false;
    }

    public static boolean isNotBlank(String value) {
        if (! isBlankOrNull(value)) return true;
        return false;
    }

    /**
     * Uses trim, which removes chars up to and including space, so "  " counts as blank; null
     * counts as blank too.
     */
    public static boolean isBlankOrNull(String value) {
        if (value == null) return true;
        if (value.trim().length() == 0) return true;
        return false;
    }

    /**
     * An empty needle gives false, where String.startsWith would give true.
     */
    public static boolean startsWithNonEmpty(String haystack, String needle) {
        if (isEmpty(needle)) return false;
        if (isEmpty(haystack)) return false;
        return haystack.startsWith(needle);
    }

    /**
     * True when match is a prefix of someChars; a null someChars gives false.
     */
    public static boolean startsWithChars(char[] someChars, char[] match) {
        if (someChars == null) return false;
        if (someChars.length < match.length) return false;

        for (int i = 0; i < match.length; i++) {
            if (someChars[i] != match[i]) return false;
        }

        return true;
    }

    public static String padRight(String text, int targetLength, String padStr) {
        return padTo(text, targetLength, padStr);
    }

    /**
     * Appends the whole padStr on each pass, so the result can pass targetLength: ab padded to 5
     * with xy gives abxyxy.
     */
    public static String padTo(String text, int targetLength, String padStr) {
        while (text.length() < targetLength) {
            text = text + padStr;
        }

        return text;
    }

    /**
     * Upper-cases the first char of the text and the first char after each whitespace, lower-cases
     * the rest, and keeps the whitespace: hELLO wORLD becomes Hello World.
     */
    public static String capitalizeWords(String text) {
        if (text == null) return null;
        boolean actAsWordStart = true;
        
        StringBuffer out = new StringBuffer(text.length()); 

        for (int i = 0; i < text.length(); i++) {
            char currentChar = 0;

            currentChar = text.charAt(i);

            if (Character.isWhitespace(currentChar)) {
                out.append(currentChar);
                actAsWordStart = true;
                continue;
            } else if (actAsWordStart) {
                out.append(Character.toUpperCase(currentChar));
                actAsWordStart = false;
                continue;
            }


            out.append(Character.toLowerCase(currentChar));
        }

        return out.toString();
    }
    
    /**
     * Text within maxLength is returned as it is. Otherwise the first maxLength - 4 chars get
     * three dots, so the result has maxLength - 1 chars: abcdefghij with 8 gives abcd... Below 4,
     * maxLength - 1 chars are kept with no dots.
     */
    public static String abbreviate(String text, int maxLength) {
        if (text.length() <= maxLength) return text;
        if (maxLength < 4) return text.substring(0, maxLength-1);
        
        text = text.substring(0, maxLength-4);
        
        return text + "...";
    }

    // rethrows any throwable unchanged without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as unchecked at each call, so no throws clause is needed. The
        // RuntimeException return type lets callers write throw sneakyThrow(e) to end the path.
        throw (T) thrown;
    }


}
