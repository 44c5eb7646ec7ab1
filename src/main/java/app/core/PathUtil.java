package app.core;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Helpers for path strings whose separator, current and parent segment names are given.
 */
public final class PathUtil {

    /**
     * Drops empty and current segments and resolves parent segments: normalize("/a/./b/../c", "/",
     * ".", "..") is "/a/c". A relative path keeps the parent segments it cannot resolve; an absolute
     * one drops them.
     */
    public static String normalize(String path, String separator, String current, String parent) {
        boolean absolute = path.startsWith(separator);
        List<String> segments = new ArrayList<>();
        for (String s : path.split(Pattern.quote(separator))) {
            if (s.isEmpty() || s.equals(current)) {
                continue;
            }
            int last = segments.size() - 1;
            if (s.equals(parent) && last >= 0 && !segments.get(last).equals(parent)) {
                segments.remove(last);
            } else if (!s.equals(parent) || !absolute) {
                segments.add(s);
            }
        }
        String joined = String.join(separator, segments);
        return absolute ? separator + joined : joined;
    }

    public static String join(String first, String second, String separator) {
        return Filesystem.join(first, second, separator);
    }

    /**
     * Splits at the last separator: splitLast("/a/b.html", "/", true) is "/a" and "b.html". With no
     * separator the whole path is the first part when wholeIsFirst, else the second.
     */
    public static Split splitLast(String path, String separator, boolean wholeIsFirst) {
        int i = path.lastIndexOf(separator);
        if (i == -1) {
            return wholeIsFirst ? new Split(path, null) : new Split(null, path);
        }
        return new Split(path.substring(0, i), path.substring(i + separator.length()));
    }

    public static final class Split {
        public final String first;
        public final String second;

        Split(String first, String second) {
            this.first = first;
            this.second = second;
        }
    }
}
