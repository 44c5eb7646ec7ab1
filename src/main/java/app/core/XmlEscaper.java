/*
 * Escapes text for XML output, writing the result piece by piece to a TextSink. findEscapeIndex
 * locates the next character that needs handling, and isXmlChar decides whether that character may
 * stay. Instances separately hold a string with its creation time, which isExpired checks against
 * the clock.
 */
package app.core;

public class XmlEscaper {

    private String value;
    private long createdAt;

    /**
     * Null writes nothing. A string needing no escapes is written in one call; otherwise unchanged
     * runs are written as substrings between replacements, e.g. "a<b" goes out as "a", "&lt;",
     * "b".
     */
    public static void escape(String s, TextSink out) {
        if (s == null) {
            return;
        }
        int firstEscapeIndex = findEscapeIndex(s, 0);
        if (firstEscapeIndex == -1) {
            out.write(s);
            return;
        }
        
        int lastEscapeIndex = 0;
        
        while (firstEscapeIndex != -1) {
            if (firstEscapeIndex != lastEscapeIndex) {
                out.write(s.substring(lastEscapeIndex, firstEscapeIndex));
            }
            char c = s.charAt(firstEscapeIndex);
            // Ampersand and double quote become numeric references, while '<' and '>' become named
            // ones. Carriage return becomes a numeric reference so that a parser's line-end
            // handling keeps it. A character outside the XML range becomes U+FFFD, so a string of
            // 1, the character 0x01 and 2 goes out as "1", U+FFFD, "2".
            switch (c) {
                case '&':
                    out.write("&#38;");
                    break;
                case '<':
                    out.write("&lt;");
                    break;
                case '>':
                    out.write("&gt;");
                    break;
                case '"':
                    out.write("&#34;");
                    break;
                case '\r':
                    out.write("&#13;");
                    break;
                default:
                    if (!isXmlChar(c)) {
                        out.write("\uFFFD");
                    }
                    else {
                        out.write(String.valueOf(c));
                    }
                    break;
            }
            lastEscapeIndex = firstEscapeIndex + 1;
            firstEscapeIndex = findEscapeIndex(s, lastEscapeIndex);
        }
        
        if (lastEscapeIndex < s.length()) {
            out.write(s.substring(lastEscapeIndex));
        }
    }

    private static int findEscapeIndex(String s, int startFrom) {
        int length = s.length();
        int i = startFrom;
        
        while (i < length) {
            char c = s.charAt(i);
            
            // Characters 0x00 to 0x08 stop the scan at once. Any other character stops it when it
            // is markup, a carriage return, or rejected by isXmlChar, as 0x0B and 0xFFFE are.
            if (c <= 0x08) {
                return i;
            }
            
            switch (c) {
                case '&':
                case '<':
                case '>':
                case '"':
                case 0x0D:
                    return i;
            }
            
            if (!isXmlChar(c)) {
                return i;
            }
            
            i += 1;
        }
        return -1;
    }

    private static boolean isXmlChar(char c) {
        // Surrogates are accepted one at a time, so surrogate pairs pass through unchanged.
        if (Character.isSurrogate(c)) {
            return true;
        }

        switch (c) {
            case 0x9:
            case 0xA:
            case 0xD:
                return true;
        }

        if (c >= 0x20 && c <= 0xD7FF) {
            return true;
        }

        if (c >= 0xE000 && c <= 0xFFFD) {
            return true;
        }

        if (c >= 0x10000 && c <= 0x10FFFF) {
            return true;
        }
        
        return false;
    }
    
    
    public XmlEscaper(String value) {
        this.value = value;
        createdAt = System.currentTimeMillis();
    }
    
    public String getValue() {
        return value;
    }

    public boolean isExpired() {
        // An instance counts as expired once more than 10000 milliseconds have passed since it was
        // constructed.
        if (System.currentTimeMillis() - createdAt > 10000) {
            return true;
        }
        return false;
    }

}
