package app.core;

import net.sf.saxon.serialize.charcode.UTF16CharacterSet;

/**
 * UTF-16 surrogate pairs.
 */
public final class CharUtil {

    public static boolean isHighSurrogate(int c) {
        return UTF16CharacterSet.isHighSurrogate(c);
    }

    public static int combine(char high, char low) {
        return UTF16CharacterSet.combinePair(high, low);
    }

    public static char highSurrogate(int codePoint) {
        return UTF16CharacterSet.highSurrogate(codePoint);
    }

    public static char lowSurrogate(int codePoint) {
        return UTF16CharacterSet.lowSurrogate(codePoint);
    }
}
