/*
 * Deletes every asset in a namespace with one asset.query call. Its pipe action sends each match
 * to asset.destroy on the server, and the task returns null.
 */
package app.core;

final class ResetAssetsTask implements PingOperation {

	private String namespace;

	public ResetAssetsTask(String ns) {
		this.namespace = ns;
	}


	@Override
	public final Object execute(ServerSession2 session) {
		String where = "namespace='" + StringJoiner.escapeSingleQuoted(
				this.namespace) + "'";

		StringXmlWriter out = new StringXmlWriter();
		out.addParameter("where", null, where);
		out.addParameter("action", null, "pipe");
		out.addPairs("service", new String[] {
			"name", "asset.destroy" });
		session.callService("asset.query", out.toXmlString());
		return null;
	}
}
