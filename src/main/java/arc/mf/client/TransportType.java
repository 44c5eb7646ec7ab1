package arc.mf.client;

/**
 * Enumeration type for client-server transport types.
 */
public enum TransportType {
	/**
	 * Ids 1 to 3 are distinct. toString returns the label, e.g. "tcp/ip", rather than the constant
	 * name.
	 */
	HTTP("http", 1, true, false), HTTPS("https", 2, true, true), TCPIP("tcp/ip", 3, false, false);

	private final String label;
	public final int id;
	public final boolean httpBased; // Determines whether it operates within the HTTP
									// protocol
	public final boolean secure; // Determines whether it encrypts its data

	private TransportType(String label, int id, boolean httpBased, boolean secure) {
		this.label = label;
		this.id = id;
		this.httpBased = httpBased;
		this.secure = secure;
	}

	@Override
	public final String toString() {
		return label;
	}
}
