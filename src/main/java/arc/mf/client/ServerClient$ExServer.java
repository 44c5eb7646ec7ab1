package arc.mf.client;

import app.core.NamedNode;
import app.core.XmlElement;

import java.util.Collection;

/**
 * An exception that is thrown to indicate an error returned by the server.
 */
public class ServerClient$ExServer extends Exception implements NamedNode {

	private String code;
	private ServerClient$ExServer parent;

	/**
	 * The error class, label or other simple error descriptor.
	 */
	public String detail;

	private Collection<String> details;

	/**
	 * The long form reason for the server error.
	 */
	public String reason;

	/**
	 * Create a server exception.
	 *
	 * @param service    The service that failed
	 * @param reason     The long form reason
	 * @param parent     The parent server exception, if any
	 */
	public ServerClient$ExServer(String service, String simple_reason, Collection simple_reason_tree, String reason, XmlElement e, String code, ServerClient$ExServer parent) {
		// The message reads "executing <service>: [<simple>]: <reason>", and each optional part is
		// omitted when null.
		super(describe(service, simple_reason, reason));

		this.detail = simple_reason;
		this.details = simple_reason_tree;
		this.code = code;
		this.reason = reason;
		this.parent = parent;
	}

	private static String describe(String service, String simple, String reason) {
		String msg = "executing " + service;
		if (simple != null) {
			msg += ": [" + simple + "]";
		}
		if (reason != null) {
			msg += ": " + reason;
		}
		return msg;
	}


	/**
	 * As a NamedNode, name is detail, children are the reason tree, type is code and path is the
	 * long reason.
	 */
	@Override
	public final String getName() {
		return detail;
	}

	@Override
	public final NamedNode getParent() {
		return parent;
	}

	@Override
	public final Collection getChildren() {
		return details;
	}

	@Override
	public final String getType() {
		return code;
	}

	@Override
	public final String getPath() {
		return reason;
	}
	
	/**
	 * Returns true if this exception contains the specified simple error
	 * description.
	 * 
	 * @param simpleError
	 *            The simple error description to check.
	 */
	public final boolean matchesDetail(String simpleError) {
		// Case-insensitive. Checks detail first, then each entry of the tree. A null detail throws
		// NullPointerException.
		if (detail.equalsIgnoreCase(simpleError)) {
			return true;
		}
		if (details != null) {
			for (String simple : details) {
				if (simple.equalsIgnoreCase(simpleError)) {
					return true;
				}
			}
		}
		return false;
	}
}
