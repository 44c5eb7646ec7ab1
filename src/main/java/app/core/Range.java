/*
 * Models a range of Comparable values that can be tied to a name pattern, with a flag per bound: 1
 * inclusive, 2 exclusive, 3 unchecked. parse reads specs such as "range:name:[1,5)" and hands the
 * bound text to a ValueParser, and toString writes the same shape back. includes matches names by
 * wildcard and requires each checked bound to be equal; equals and compareTo both build on it.
 */
package app.core;

import arc.utils.TypeCast;

public class Range implements Comparable {

	private String name = null;

	public Comparable min = null;

	public Comparable max = null;

	/**
	 * minBound and maxBound hold 1, 2 or ALL. MIN_EXCLUSIVE and MAX_EXCLUSIVE share the value 2.
	 */
	private int minBound = ALL;

	private int maxBound = ALL;

	private static final int ALL = 3; // bound is not checked by includes()

	private static final int MIN_EXCLUSIVE = 2;

	private static final int MAX_EXCLUSIVE = 2;

	private static final String PREFIX = "range:";

	public Range(String name, Comparable min, boolean minInclusive, Comparable max, boolean maxInclusive) {
		// Booleans map only to 1 or 2, so ranges built through this constructor always have both
		// bounds checked by includes.
		this(name, min, (minInclusive ? 1 : MIN_EXCLUSIVE), max, (maxInclusive ? 1 : MAX_EXCLUSIVE));
	}

	private Range(String smoId, Comparable min, int minFlags, Comparable max, int maxFlags) {
		this.name = smoId;
		this.min = min;
		this.minBound = minFlags;
		this.max = max;
		this.maxBound = maxFlags;
	}

	@Override
	public boolean equals(Object o) {
		// Equality is includes, so only the receiver's name acts as a pattern. For example,
		// "range:a*" equals "range:abc", but not the reverse.
		if (o instanceof Range)
			return includes((Range) o);
		return false;
	}

	private boolean matchesName(String name2) {
		// Only this range's name is a pattern. "*" and "**" match any non-null name, "*x*" matches
		// a substring, "*x" a suffix and "x*" a prefix; otherwise the names must be equal. For
		// example, "*log" matches "syslog".
		if (Utils.equalsNullSafe(this.name, name2)) {
			return true;
		} else if (this.name == null) {
			return false;
		} else if (name2 == null) {
			return false;
		} else if (this.name.equals("*")) {
			// match everything
			return true;
		} else if (this.name.startsWith("*")) {
			if (this.name.endsWith("*")) {
				if (this.name.length() == 2) {
					// match everything
					return true;
				} else {
					// matches substring
					return (name2.contains(this.name.substring(1, this.name.length() - 1)));
				}
			} else {
				// matches end-string
				return (name2.endsWith(this.name.substring(1)));
			}
		} else if (this.name.endsWith("*")) {
			// matches left-justified string
			return (name2.startsWith(this.name.substring(0, this.name.length() - 1)));
		} else {
			return false;
		}
	}

	public final boolean includes(Range w) {
		if (!matchesName(w.name))
			return false;

		// An ALL bound is skipped. A checked bound needs the same flag and an equal value, so
		// [1,5] does not include [2,5].
		if (this.minBound != ALL) {
			if (this.minBound != w.minBound)
				return false;

			if (!Utils.equalsNullSafe(this.min, w.min)) // &*& shouldn't we be testing for w.min >= this.min and not merely equals(w.min)??
				return false;
		}

		if (this.maxBound != ALL) {
			if (this.maxBound != w.maxBound)
				return false;

			if (!Utils.equalsNullSafe(this.max, w.max)) // &*& shouldn't we be testing for w.max <= this.max and not merely equals(w.max)??
				return false;
		}

		return true;
	}

	@Override
	public String toString() {
		StringBuffer b = new StringBuffer();

		// Any flag other than 1 prints as a round bracket, so unchecked and exclusive bounds look
		// alike. For example, name "a", min 1 inclusive and max 5 exclusive give "range:a:[1,5)".
		b.append("range:");

		if (this.name != null) {
			b.append(this.name);
			b.append(":");
		}

		if (this.min != null) {
			if (this.minBound == 1) {
				b.append('[');
			} else {
				b.append('(');
			}

			b.append(this.min.toString());
		}

		if (this.max != null) {
			b.append(",");
			b.append(this.max.toString());

			if (this.maxBound == 1) {
				b.append(']');
			} else {
				b.append(')');
			}
		}

		return b.toString();
	}

	public static boolean isRangeSpec(String spec) {
		if (spec.startsWith(PREFIX)) {
			return true;
		} else {
			return false;
		}
	}

	public static Range parse(String spec, ValueParser x) {
		try {
			if (!isRangeSpec(spec))
				return null;

			// A bare "range:" gets null name and bounds with flag 2, so includes still checks both
			// bounds instead of skipping them.
			if (spec.length() == PREFIX.length())
				return new Range(null, null, false, null, false);

			String name2 = null;

			int start;
			int end;

			// Without a colon after the prefix, the bounds start at a bracket. With no bracket at
			// all, the remainder is a name with unchecked bounds, as in "range:foo". '[' is
			// searched first, so it wins even when '(' appears earlier.
			if ((end = spec.indexOf(':', PREFIX.length())) == -1) {
				if ((start = spec.indexOf('[', PREFIX.length())) == -1) {
					if ((start = spec.indexOf('(', PREFIX.length())) == -1) {
						String name = spec.substring(PREFIX.length());
						return new Range(name, null, ALL, null, ALL);
					}
				}
			} else {
				// With a colon, the text before it is the name and a bracket must follow, as in
				// "range:a:(1,5]".
				name2 = spec.substring(PREFIX.length(), end);
				if ((start = spec.indexOf('[', end + 1)) == -1) {
					if ((start = spec.indexOf('(', end + 1)) == -1) {
						throw new Exception("Range syntax error. Expected one of 'range:<name>', 'range:(min,max]' or 'range:<name>:(min,max]'. Found: " + spec);
					}
				}
			}

			char bc = spec.charAt(start);
			boolean minInclusive = false;
			if (bc == '[')
				minInclusive = true;
			start++;

			end = spec.indexOf(',', start);
			// Without a comma, the rest of the spec is the min and the max is unchecked. So
			// "range:[3" gives min 3 inclusive, while "range:[3]" passes "3]" to parseBound.
			if (end == -1) {
				String min = spec.substring(start);
				return new Range(name2, x.parseBound(min), (minInclusive ? 1 : MIN_EXCLUSIVE), null, ALL);
			} else {
				String min = spec.substring(start, end);
				start = end + 1;
				// ')' is searched before ']', so the first ')' after the comma ends the max even
				// if a ']' comes earlier.
				if ((end = spec.indexOf(')', start)) == -1) {
					if ((end = spec.indexOf(']', start)) == -1) {
						throw new Exception("Range syntax error. Expected one of 'range:<name>', 'range:(min,max]' or 'range:<name>:(min,max]'. Found: " + spec);
					}
				}
				String max = spec.substring(start, end);
				char max_c = spec.charAt(end);
				boolean maxInclusive = false;
				if (max_c == ']')
					maxInclusive = true;
				// For example, "range:a:[1,5)" gives name "a", min "1" inclusive and max "5"
				// exclusive, each parsed by the ValueParser.
				return new Range(name2, x.parseBound(min), minInclusive, x.parseBound(max), maxInclusive);
			}
		} catch (Throwable ex) {
			throw rethrow(ex);
		}
	}

	/**
	 * Converts the second value to the first value's type with TypeCast.convert, then compares. A
	 * null conversion result becomes ClassCastException.
	 */
	private static int compareValues(Comparable min, Object max) {
		Comparable target = min;
		Object objToCast = max;

		Object mm;
		if ((mm = TypeCast.convert(max, (Comparable) min)) == null)
			throw new ClassCastException("Cannot cast " + objToCast.getClass() + " to " + target.getClass());

		return min.compareTo(mm);
	}

	/**
	 * Returns 0 when this range includes the other. Otherwise the bound tests run in order and the
	 * first decisive one returns -1 or 1. Integer.MIN_VALUE means the other range extends past
	 * both ends: this [3,5] against w [1,6] sets minOK and maxOK and returns it, while [3,5]
	 * against [1,4] returns -1 at the last max test.
	 */
	@Override
	public int compareTo(Object o) {
		if (o instanceof Range) {
			Range w = (Range) o;

			if (this.includes(w)) {
				return 0;
			} else {
				boolean minOK = false;
				boolean maxOK = false;
				int x;

				if (this.min != null) {
					if (w.min != null) {
						if ((x = compareValues(this.min, w.min)) == 0) {
							if (this.minBound == MIN_EXCLUSIVE)
								return -1;
						} else if (x < 0)
							return -1;
						minOK = true;
					}
					if (w.max != null) {
						if ((x = compareValues(this.min, w.max)) == 0) {
							if (this.minBound == MIN_EXCLUSIVE)
								return -1;
						} else if (x > 0)
							return 1;
					}
				}

				if (this.max != null) {
					if (w.min != null) {
						if ((x = compareValues(w.min, this.max)) == 0) {
							if (this.maxBound == MAX_EXCLUSIVE)
								return 1;
						} else if (x > 0)
							return 1;
						maxOK = true;
					}
					if (w.max != null) {
						if ((x = compareValues(w.max, this.max)) == 0) {
							if (this.maxBound == MAX_EXCLUSIVE)
								return 1;
						} else if (x < 0)
							return -1;
					}
				}

				if (minOK && maxOK) {
					return Integer.MIN_VALUE;
				} else {
					return -1;
				}
			}
		} else if (o instanceof Comparable) {
			// A non-Range Comparable always sorts after this range, and any other object yields
			// Integer.MIN_VALUE.
			return -1;
		} else {
			return Integer.MIN_VALUE;
		}
	}

	// rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The same undeclared rethrow as in the value types, used by parse to surface syntax
		// errors unchecked.
		throw (T) thrown;
	}

}
