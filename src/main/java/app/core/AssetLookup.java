package app.core;

/**
 * Asks the server whether an asset (by path) or a namespace exists.
 */
public final class AssetLookup {

	public static boolean exists(ServerSession2 session, String path) {
		StringXmlWriter w = new StringXmlWriter();
		w.add("id", null, "path=" + path);
		return session.callService("asset.exists", w.toXmlString()).getBooleanOrThrow("exists");
	}

	public static boolean namespaceExists(ServerSession2 session, String namespace) {
		StringXmlWriter w = new StringXmlWriter();
		w.add("namespace", null, namespace);
		return session.callService("asset.namespace.exists", w.toXmlString()).getBooleanOrThrow("exists");
	}
}
