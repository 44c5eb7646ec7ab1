package app.core;

import java.util.ArrayList;
import java.util.Arrays;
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

    /**
     * The path with one separator at its end: withTrailingSeparator("/a", "/") is "/a/".
     */
    public static String withTrailingSeparator(String path, String separator) {
        return path.endsWith(separator) ? path : path + separator;
    }

    /**
     * The path without separators at its end, but "/" stays "/".
     */
    public static String removeTrailing(String path, String separator) {
        while (path.length() > separator.length() && path.endsWith(separator)) {
            path = path.substring(0, path.length() - separator.length());
        }
        return path;
    }

    /**
     * Joins the two with one separator between them: join("a/", "b", "/") is "a/b" and
     * join("/", "b", "/") is "/b". A null or empty part gives the other.
     */
    public static String join(String first, String second, String separator) {
        if (first == null || first.isEmpty()) {
            return second;
        }
        if (second == null || second.isEmpty()) {
            return first;
        }
        return first.equals(separator) ? separator + removeLeading(second, separator) : Filesystem.join(first, second, separator);
    }

    private static String removeLeading(String path, String separator) {
        return path.startsWith(separator) ? path.substring(separator.length()) : path;
    }

    /**
     * The text after the last separator, or the whole path without one: trim("a/b", "/") is "b"
     * and trim("a/", "/") is "".
     */
    public static String trim(String path, String separator) {
        int i = path.lastIndexOf(separator);
        return i == -1 ? path : path.substring(i + separator.length());
    }

    /**
     * Splits at the last separator into parent and name: split("/a/b.txt", '/', true) gives "/a"
     * and "b.txt", split("/b.txt", '/', true) gives "/" and "b.txt". Without a separator the path is
     * the name when wholeIsName, else the parent.
     */
    public static PathParts split(String path, char separator, boolean wholeIsName) {
        PathParts parts = new PathParts();
        int i = path.lastIndexOf(separator);
        if (i == -1) {
            parts.name = wholeIsName ? path : null;
            parts.parent = wholeIsName ? null : path;
        } else {
            parts.parent = i == 0 ? path.substring(0, 1) : path.substring(0, i);
            parts.name = path.substring(i + 1);
        }
        parts.directory = i == -1 ? "" : path.substring(0, i + 1);
        return parts;
    }

    /**
     * Drops up to count leading segments but always keeps the last: truncate("a/b/c", "/", 1) is
     * "b/c". A count of 0 or less, or a null path, gives the path as it is.
     */
    public static String truncate(String path, String separator, int count) {
        if (path == null || count <= 0) {
            return path;
        }
        String[] segments = path.split(Pattern.quote(separator));
        int drop = Math.min(count, segments.length - 1);
        return String.join(separator, Arrays.asList(segments).subList(drop, segments.length));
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
