/*
 * Represents a dotted numeric identifier such as 1.2.3 as an array of long components. parse
 * checks the characters, then builds the id recursively from the last dot backwards, each level
 * copying its parent's array and appending one component. toString joins the components with dots.
 * equals, compareTo and hashCode all work on the component array, so "01.2" and "1.2" parse to
 * equal ids.
 */
package arc.dtype;

import java.util.StringTokenizer;

public class HierarchicalId implements Comparable {


	public long[] components;


	/**
	 * Copies the parent's components and appends last: parent [1,2] with last 3 gives [1,2,3]. The
	 * parent's array itself is left unchanged.
	 */
	private HierarchicalId(final HierarchicalId parent, final long last) {
		if (parent == null) {
			components = new long[1];
			components[0] = last;
		} else {
			long[] parentParts = parent.components;
			components = new long[parentParts.length + 1];
			for (int i = 0; i < parentParts.length; i++) {
				components[i] = parentParts[i];
			}
			components[components.length - 1] = last;
		}
	}


	/**
	 * Keeps the given array itself, so later changes made to it by the caller show through this
	 * id.
	 */
	public HierarchicalId(final long[] components) {
		this.components = components;
	}


	public boolean equals(final Object other) {
		if (other == null) { return false; }
		if (other instanceof HierarchicalId) {
			HierarchicalId that = (HierarchicalId) other;

			if (this.components.length != that.components.length) { return false; }

			long[] thisParts = this.components, thatParts = that.components;
			for (int i = 0; i < thisParts.length; i++) {
				if (thisParts[i] != thatParts[i]) { return false; }
			}

			return true;
		} else {
			return false;
		}
	}


	/**
	 * Compares components numerically one by one and, on a common prefix, orders the shorter id
	 * first. So 1.9 < 1.10 because 9 < 10, and 1.2 < 1.2.3 because the lengths differ by one.
	 */
	public int compareTo(final Object other) {
		HierarchicalId that = (HierarchicalId) other;


		long[] thisParts = this.components, thatParts = that.components;

		int n = (thisParts.length < thatParts.length) ? thisParts.length : thatParts.length;
		for (int i = 0; i < n; i++) {
			if (thisParts[i] != thatParts[i]) {
				return (thisParts[i] < thatParts[i]) ? -1 : 1;
			}
		}

		return this.components.length - that.components.length;
	}


	/**
	 * Hashes only the first component, which equal ids always share, so the result stays
	 * consistent with equals.
	 */
	public int hashCode() {
		return Long.hashCode(components[0]);
	}


	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < components.length; i++) {
			if (i > 0) { sb.append('.'); }
			sb.append(components[i]);
		}
		return sb.toString();
	}
	

	public static boolean isValid(final String value) {
		// Returning delimiters as tokens lets the loop see every dot, so empty segments such as
		// "1..2" are caught.
		StringTokenizer stok = new StringTokenizer(value, ".", true);

		// In practice this flag records whether the last token was a number. A dot is allowed only
		// right after a number, and the string is valid only if it ends on one. So "1.2" passes,
		// while ".1", "1." and "" fail.
		boolean nextMustBeValue = false;
		int count = 0;
		String t;

		while (stok.hasMoreTokens()) {
			t = stok.nextToken();
			if (t.equals(".")) {
				if ( ! nextMustBeValue ) { return false; }
				nextMustBeValue = false;
				continue;
			} else {
				if ( ! isAllDigits(t) ) { return false; }
				nextMustBeValue = true;
				count++;
				if (count > Integer.MAX_VALUE) { return false; }
			}
		}
		return nextMustBeValue;
	}


	private static boolean isAllDigits(final String value) {
		for (int i = 0; i < value.length(); i++) {
			if ( ! Character.isDigit(value.charAt(i)) ) {
				return false;
			}
		}
		return true;
	}


	public static HierarchicalId parse(final String value) throws ExNotHierarchicalId {
		if (value == null) {
			return null;
		}

		HierarchicalId r = (value == null) ? null : parseRecursive(value);
		if (r == null) {
			throw new ExNotHierarchicalId(value);
		}

		return r;
	}

	
	private static HierarchicalId parseRecursive(final String value) {
		// Rejects any character other than dots and ASCII digits before splitting.
		for (int i = 0; i < value.length(); i++) {
			switch (value.charAt(i)) {
				case '.':
				case '0': case '1': case '2': case '3': case '4':
				case '5': case '6': case '7': case '8': case '9':
					continue;
				default:
					return null;
				}
		}

		String number = value;
		HierarchicalId parent = null;

		// Recurses on everything before the last dot. For "1.2.3", the recursion parses "1.2",
		// which in turn parses "1", and the components are rebuilt as [1,2,3].
		int dot = number.lastIndexOf('.');
		if (dot != -1) {
			parent = parseRecursive(number.substring(0, dot));
			if (parent == null) {
				return null;
			}
			number = number.substring(dot + 1);
		}

		try {
			// An empty segment, as in "1..2" or "", or a number too large for a long throws here,
			// and the failure becomes null.
			long lval = Long.parseLong(number);
			return new HierarchicalId(parent, lval);
		} catch(Throwable e) {
			return null;
		}
	}

	/**
	 * Thrown when a value is not a dotted sequence of numbers.
	 */
	public static class ExNotHierarchicalId extends Exception {
		public ExNotHierarchicalId(final String value) {
			super("Not a hierarchical identifier: " + value);
		}
	}
}
