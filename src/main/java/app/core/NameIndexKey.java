/*
 * Pairs a name with an integer index; equals compares the index first and then compares the names,
 * treating null safely.
 */
package app.core;

public final class NameIndexKey {
	
	int index;

	public NameIndexKey(String name, int index) {
		this.name = name;
		this.index = index;
	}

	@Override
	public final boolean equals(Object o2) {
		NameIndexKey k2 = (NameIndexKey)o2;
		if (this.index != k2.index) {
			return false;
		}
		return StringJoiner.equalsNullSafe(name, k2.name);
	}

	
	/**
	 * The name of this key.
	 */
	 
	private String name;
}
