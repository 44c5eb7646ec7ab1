package app.core;

import arc.mf.client.RemoteServer;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.IOException;

/**
 * Utility class for the aterm ping command.
 *
 * 
 */
public final class PingService {

	private final ServerSession2 connection;

	public PingService(ServerSession2 connection) {
		this.connection = connection;
	}

	/**
	 * runs server.ping as a job and returns the response
	 * 
	 * @param data_size the size of dummy data in bytes to send to and from the
	 *                  server
	 * 
	 */
	public final XmlElement ping(long data_size)
			throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, IOException {
		// specify the service request
		ServerConnection stream = this.executeService("server.ping");
		// Each call creates a new job before pinging. This variant may fail with IOException.
		return stream.ping(data_size);
	}

	/**
	 * runs server.ping as a job and returns the response
	 * 
	 * @param data_size the size of the data portion of the server.ping in bytes
	 * 
	 */
	public final XmlElement pingUnchecked(long data_size)
			throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
		// specify the service request
		ServerConnection stream = this.executeService("server.ping");
		// Same job setup as ping, but without IOException in its signature.
		return stream.pingWithSize(data_size);
	}

	/**
	 * creates a job for the named service with cluster.service.job.create.
	 *
	 * @return ServerConnection object for the local ticket or the remote node
	 *         running the job
	 * 
	 */
	private ServerConnection executeService(String serviceName)
			throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
		// prepare the job.create service request
		StringXmlWriter writer = new StringXmlWriter();
		// The request wraps cluster.service.job.create with if-not-exists set to ignore. The
		// nested element names the service for the job. Attributes are passed as alternating name
		// and value pairs.
		writer.writeElement("service", new String[] { "name", "cluster.service.job.create", "if-not-exists", "ignore" });
		writer.writeElement("service", null, serviceName);
		writer.closeAll();
		XmlElement response = this.connection.executeService("service.execute", writer.toXmlString(), null, null);
		XmlElement nodeElement;
		// no node element: the job runs on this server
		if ((nodeElement = response.findOrCreateNode("node", false)) == null) {
			// request ticket
			long stream = response.getLongOrDefault("ticket", 0L);
			return new ServerConnection(this.connection, stream);
		}
		// remote node request
		else {
			// uuid of the node running the job
			long node = nodeElement.getLongAt("@uuid");
			// host, port, http and encrypt values from the Xml response
			RemoteServer rs = ServerRegistry.getServer(nodeElement.selectValue("host"), nodeElement.getInt("port"),
					nodeElement.getBooleanOrThrow("http"), nodeElement.getBooleanOrThrow("encrypt"));
			// token identifying job stream
			String token = nodeElement.selectValue("token");
			// The token and ticket identify the job on the remote node, together with its uuid.
			long stream = nodeElement.getLongAt("ticket");
			return new ServerConnection(rs, node, token, stream);
		}
	}
}
