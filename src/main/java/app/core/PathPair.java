/*
 * Pairs a source path with the target path it moves to and its overwrite flag. equals and hashCode
 * compare all three fields, so pairs can be kept in sets and used as map keys.
 */
package app.core;

public final class PathPair {

	public String source;

	public String target;

	public boolean overwrite = false;

	public PathPair(String source, String target, boolean overwrite) {
		this.source = source;
		this.target = target;
		this.overwrite = overwrite;
	}

	public int hashCode() {

		int prime = 31;
		int result = 1;
		// Null paths hash as 0, and overwrite uses the same two constants as Boolean.hashCode. The
		// fields are public and mutable, so changing one after a pair is stored in a hash set
		// loses it.
		result = prime * result + (this.target == null ? 0 : this.target.hashCode());
		result = prime * result + (this.overwrite ? 1231 : 1237);
		result = prime * result + (this.source == null ? 0 : this.source.hashCode());
		return result;
	}

	/**
	 * Two pairs are equal when source, target and overwrite match; source and target may be null.
	 */
	public boolean equals(Object obj) {

		if (obj == null) {
			return false;
		}
		if ((obj instanceof PathPair)) {
			PathPair other = (PathPair) obj;
			// equalsNullSafe lets two null targets or two null sources count as equal.
			if (!StringJoiner.equalsNullSafe(this.target, other.target))
				return false;
			if (!StringJoiner.equalsNullSafe(this.source, other.source)) {
				return false;
			}
			return this.overwrite == other.overwrite;
		}
		return false;
	}

}
