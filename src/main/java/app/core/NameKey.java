package app.core;

/**
 * Host name and port of a transfer server; the key of the pools in ConnectionRegistry.
 */
public final class NameKey {

	public final String name;
	public final int version;

	public NameKey(String name, int port) {
		this.name = name;
		this.version = port;
	}

	@Override
	public final boolean equals(Object o) {
		if (!(o instanceof NameKey)) {
			return false;
		}
		NameKey k = (NameKey) o;
		return version == k.version && name.equals(k.name);
	}

	@Override
	public final int hashCode() {
		return name.hashCode() * 31 + version;
	}
}
