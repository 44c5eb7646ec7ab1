/*
 * Mutable pair of key and value strings that sorts by key alone and prints as key=value.
 */
package app.core;

public final class KeyValuePair implements Comparable {
	public String key;
	public String value;

	{
		this.key = null;
		this.value = null;
	}

	public KeyValuePair() {
	}

	public KeyValuePair(String key, String value) {
		this.key = key;
		this.value = value;
	}

	@Override
	public final int compareTo(Object obj) {
		KeyValuePair kvp = (KeyValuePair) obj;
		if (this.key == null) {
			if (kvp.key == null) {
				return 0;
			}
			return -1;
		}
		if (kvp.key == null) {
			return 1;
		}
		return this.key.compareTo(kvp.key);
	}

	@Override
	public final String toString() {
		return new StringBuilder().append(this.key).append("=").append(this.value).toString();
	}
}
