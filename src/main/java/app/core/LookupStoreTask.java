/*
 * Server task that asks asset.namespace.store.name for a namespace's data store. It returns the
 * value of the reply's store element, which the command uses as the store id when clustering.
 */
package app.core;

import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

final class LookupStoreTask implements PingOperation {

	private String namespace;


	public LookupStoreTask(String ns) {
		this.namespace = ns;
	}


	@Override
	public final Object execute(ServerSession2 session) throws ExSyntaxError,
			XPath.ExInvalid {
		StringXmlWriter out = new StringXmlWriter();
		out.addParameter("namespace", null, this.namespace);
		XmlElement reply = session.callService("asset.namespace.store.name",
		out.toXmlString());
		return reply.selectValue("store");
	}
}
