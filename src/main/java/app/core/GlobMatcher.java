/*
 * Splits text into words and matches patterns against them. scanRange walks code points and cuts
 * words at separators; each CJK character becomes a word of its own. It passes every word through
 * emitWord to a StringFilter, and the filter can stop the scan by returning false. The public
 * split and match methods differ only in which filter they pass in and which of its fields they
 * read afterwards. All public entry points share the static breakOptions, whose checksummed and
 * compressed flags decide whether numeric words are dropped and whether '_' breaks words.
 */
package app.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public final class GlobMatcher {
    
    /**
     * Volatile, so a read from any thread sees the latest written value.
     */
    private static volatile boolean inverted = false;

    public static boolean isInverted() {
	return inverted;
    }
    
    private static volatile boolean enabled = true;
    
    public static boolean isEnabled() {
	return enabled;
    }

    private static ExportOptions breakOptions = new ExportOptions();
    
    private static void scanWords(String s, StringFilter f) {
	scanRange(s, f, 0, s.length(), breakOptions, true);
    }
    
    /**
     * max is clamped to the string length, so callers may pass Integer.MAX_VALUE. mark is the
     * start of the word being built. A separator or CJK character first flushes [mark, i); the
     * mark < i test keeps runs of separators from producing empty words. Example with "ab,c": "ab"
     * is emitted at offset 0 when the comma is reached, and "c" is emitted at offset 3 by the
     * final flush after the loop.
     */
    private static void scanRange(String s, StringFilter f, int start, int max, ExportOptions opts, boolean strictAlpha) {
	if (max > s.length()) max = s.length();
	int mark = start;
	int i = start;
	while (i < max) {
	    int codePoint = s.codePointAt(i);
	    int clen = Character.charCount(codePoint);
	    boolean advance = false;
		if (isCjkChar(codePoint)) {
		    advance = true;
		    if (mark < i) {
				String word = s.substring(mark, i);
				if (!emitWord(word, f, mark, opts, strictAlpha)) {
					return;
				}
		  	}
			// The CJK character is emitted alone, at its own offset, after any pending word.
			String word = s.substring(i, i + clen);
			if (!emitWord(word, f, i, opts, strictAlpha)) {
		  		return;
			}
		} else if (isWordChar(opts, codePoint)) {
			if (mark < i) {
	 			String word = s.substring(mark, i);
			if (!emitWord(word, f, mark, opts, strictAlpha)) {
				return;
			}
		 }
		 advance = true;
		}
		// Stepping by charCount keeps surrogate pairs together, so supplementary CJK code points
		// are handled as one character.
		i += clen;
		if (advance) mark = i;
    }
    if (mark < max) {
		String word = s.substring(mark, max);
		emitWord(word, f, mark, opts, strictAlpha);
    }
}
	/**
	 * Each '*' becomes ".*" and every literal run between stars is quoted, so regex metacharacters
	 * in the glob match literally. For example, "ab*c" becomes ^\Qab\E.*\Qc\E. The pattern is
	 * anchored only at the start. Null input returns null.
	 */
	private static java.util.regex.Pattern toPattern(String globPattern, boolean caseSensitive) {
		if (globPattern == null) {
			return null;
		}
		int flags = 0;
		if (!caseSensitive) {
			flags |= Pattern.CASE_INSENSITIVE;
		}
		String naivePattern = globPattern;
		StringBuffer patbuf = new StringBuffer();
		patbuf.append('^');
		int localOffset = 0;
		int pos = naivePattern.indexOf('*', 0);
		while (pos != -1) {
	  		if (pos > localOffset) {
	      			String quoted = Pattern.quote(naivePattern.substring(localOffset, pos));
	  				patbuf.append(quoted);
	  		}
			patbuf.append(".*");
			localOffset = pos + 1;
			pos = naivePattern.indexOf('*', localOffset);
		}
		if (localOffset < naivePattern.length()) {
			patbuf.append(Pattern.quote(naivePattern.substring(localOffset)));
		}
		Pattern pat = Pattern.compile(patbuf.toString(), flags);
		return pat;
	}

	/**
	 * Returning true for a skipped numeric word keeps the scan going. Otherwise the filter's
	 * answer is passed back, and false ends scanRange at once. With strictAlpha the word is
	 * lowercased before the filter sees it.
	 */
	private static boolean emitWord(String s, StringFilter f, int offset, ExportOptions opts, boolean strictAlpha) {
		if (!opts.checksummed && isNumeric(s)) {
			return true;
		}
		if (strictAlpha) {
			return f.accept(s.toLowerCase(), offset);
		} else {
			return f.accept(s, offset);
		}
	}

    /**
     * Every code point must be a digit, except that 'x' or 'X' is allowed at index 1. So "0x12"
     * counts as numeric, while "0xab" and "1.5" do not.
     */
    private static boolean isNumeric(String word) {
	for (int i = 0; i < word.length(); i++) {
	    int c = word.codePointAt(i);
	    if (Character.isDigit(c)) {
		continue;
	    }
	    if ((i == 1) && ((c == 'x') || (c == 'X'))) {
		continue;
	    }
	    return false;
	}
	return true;
    }
    
    public static Set splitToSet(String input) {
	LengthRangeFilter collector = new LengthRangeFilter(0, Integer.MAX_VALUE);
	scanRange(input, collector, 0, input.length(), breakOptions, true);
	return collector.seen;
    }
    
    /**
     * WordCollector creates its list lazily, so input with no words returns null rather than an
     * empty list.
     */
    public static List splitToList(String input) {
	WordCollector collector = new WordCollector();
	scanRange(input, collector, 0, Integer.MAX_VALUE, breakOptions, true);
	return collector.words;
    }

    /**
     * True unless the filter's position is still -1 after the scan.
     */
    public static boolean matchGlob(String document, String pattern) {
	FirstMatchFilter filter = new FirstMatchFilter(new StringMatcher(pattern));
	scanWords(document, filter);
	if (filter.position == -1) {
	    return false;
	}
	return true;
    }

    /**
     * One StringMatcher is built per pattern. A pattern element that isn't a String throws
     * ClassCastException.
     */
    public static boolean matchAny(String document, Collection patterns) {
	ArrayList ml = new ArrayList(patterns.size());
	for (Iterator it = patterns.iterator(); it.hasNext();) {
	    String pat = (String)it.next();
	    ml.add(new StringMatcher(pat));
	}
	ArrayFilter filter = new ArrayFilter(ml);
	scanWords(document, filter);
	return filter.anyMatched;
    }

    /**
     * The result is true only when the filter's match count equals its number of items after the
     * scan.
     */
    public static boolean matchAll(String document, Collection patterns) {
	// wildcard patterns are turned off here
	boolean allowWildcards = false;
	ArrayList ml = null;
	if (patterns == null) {
	    ml = null;
	} else {
	    String naivePattern;
	    ml = new ArrayList(patterns.size());
	    for (Iterator it = patterns.iterator(); it.hasNext(); ) {
		naivePattern = (String)it.next();
		if (allowWildcards && naivePattern != null && naivePattern.contains("*")) {
		    Pattern rx = toPattern(naivePattern, true);
		    ml.add(new RegexStringMatcher(rx));
		    continue;
		}
		ml.add(new StringMatcher(naivePattern, true));
	    }
	}
	CollectionFilter filter = new CollectionFilter(ml);
	scanWords(document, filter);
	if (filter.matchCount == filter.items.size()) {
	    return true;
	}
	return false;
    }

    /**
     * Returns <code>true</code> if the given character is a word-breaking
     * character for the Chinese, Japanese or Korean languages.
     */
    private static boolean isCjkChar(int c) {
	// Hangul Jamo
	if (0x1100 <= c && c <= 0x11ff) return true;
	// Below 0x2e80 only the Hangul Jamo block tested above qualifies, so the remaining range tests
	// are skipped.
	if (c < 0x2e80) return false;
		
	if (c >= 0x2e80 && c <= 0x2eff) return true;
	if (c >= 0x2f00 && c <= 0x2fdf) return true;
	if (c >= 0x2ff0 && c <= 0x2fff) return true;
	if (c >= 0x3000 && c <= 0x303f) return true;
	if (c >= 0x3040 && c <= 0x309f) return true;
	if (c >= 0x30a0 && c <= 0x30ff) return true;
	if (c >= 0x3100 && c <= 0x312f) return true;
	if (c >= 0x3130 && c <= 0x318f) return true;
	if (c >= 0x3190 && c <= 0x319f) return true;
	if (c >= 0x31a0 && c <= 0x31bf) return true;
	if (c >= 0x31c0 && c <= 0x31ef) return true;
	if (c >= 0x31f0 && c <= 0x31ff) return true;
	if (c >= 0x3200 && c <= 0x32ff) return true;
	if (c >= 0x3300 && c <= 0x33ff) return true;
	if (c >= 0x3400 && c <= 0x4dff) return true;
	if (c >= 0x4000 && c <= 0xa48f) return true;
	if (c >= 0x4e00 && c <= 0x9fff) return true;
	if (c >= 0xac00 && c <= 0xd7af) return true;
	if (c >= 0xa490 && c <= 0xa4cf) return true;
	if (c >= 0xf900 && c <= 0xfaff) return true;
	if (c >= 0xfe30 && c <= 0xfe4f) return true;
	if (c >= 0x20000 && c <= 0x2a6df) return true;
	if (c >= 0x2f800 && c <= 0x2fa1f) return true;
	return false;
    }

    /**
     * Returns true for characters that end a word, which is any code point that isn't a letter or
     * digit. '_' also ends a word unless opts.compressed is set, in which case it stays inside the
     * word.
     */
    private static boolean isWordChar(ExportOptions opts, int c) {
	if (c == '_') {
	    if (opts.compressed) {
		return false;
	    }
	    return true;
	} else if (Character.isLetterOrDigit(c)) {
	    return false;
	}
	return true;
    }
}
