/*
 * Fetches a server identity's certificate chain from the current server, adds it to the local
 * trust store and prints the installed entries. execute takes an optional id. Without one, it asks
 * the server for its identity list and requires exactly one entry. fetchServerCertificates calls
 * server.certificate.identity.get with the id, reads the certificate text from the reply and
 * parses it into a chain. The replacement option chooses addOrFindAll over addAll.
 */
package app.core;

import arc.shell.Shell;
import arc.utils.TypeCast;
import arc.xml.XmlDoc;
import arc.xml.XmlDocDefnWriter;
import arc.xml.XmlDocMaker;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public final class TrustServerCommand implements Command2 {
	private final TrustStoreManager trustStore;
	private final ServiceFactory serviceInvoker;

	public TrustServerCommand(final TrustStoreManager trustStore, final ServiceFactory serviceInvoker) {
		this.trustStore = trustStore;
		this.serviceInvoker = serviceInvoker;
	}

	@Override
	public void printUsage(final PrintStream out) {
		out.println("trust-server: ");

		out.println("	synopsis:");
		out.println("		Install the server certificate into the local trust store.");
		out.println("		This allows server authenticated connections to be made from this client.");
		out.println();

		out.println("	arguments:");
		out.println("		-validate [true|false]\n			[optional] Check that the current date is within the specified dates of use for the certificate. Defaults to true");
		out.println("		-replacement [true|false]\n			[optional] Whether this is a replacement identity. Defaults to false");
		out.println("		<id>\n			The id of the server identity to be added to the local trust store.  If not specified, uses the identity from the current session.");
	}

	@Override
	public String execute(final Shell shell, final String commandName, final String[] args, final PrintStream out)
			throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid, NoSuchAlgorithmException, CertificateEncodingException,
			CertificateParsingException {
		// Zero or one positional argument, so the server identity id is optional.
		final CommandParser parser = new CommandParser(commandName, 0, 1, Arrays.asList("validate", "replacement"));
		final CommandArgs values = parser.parse(args);

		final String id = values.firstArgOr(0, null);
		final boolean validate = values.booleanOption("validate", true);
		final boolean replacement = values.booleanOption("replacement", false);

		final X509Certificate[] certificates;
		final TreePrinter printer = new TreePrinter(out);
		if (id == null) {
			// The list service is called with no arguments or content, and the identity children
			// of its reply are the candidates.
			final XmlElement req = this.serviceInvoker.createWithContent((XmlDocDefnWriter) null, "server.certificate.identity.list",
					(String) null, (NamedStream) null, null, (TypeCast) null);
			final List<XmlElement> identities = req.selectNodeList("identity");
			// A null list and an empty list are both treated as no identities.
			if (identities == null || identities.isEmpty()) {
				throw new RuntimeException("No secure identities installed in server.");
			} else if (identities.size() > 1) {
				// The whole reply is dumped so the available ids are shown before the error is
				// thrown.
				printer.dump(req);
				throw new RuntimeException("Multiple secure identities installed in server.  Install a specific identity using 'trust-server <id>'");
			} else {
				// With a single identity, its id attribute formatted as text becomes the id for
				// the certificate fetch.
				final String idValue = identities.get(0).getAttribute("id").formatValue(null);
				certificates = fetchServerCertificates(idValue);
			}
		} else {
			certificates = fetchServerCertificates(id);
		}

		// Both branches pass validate; replacement true selects addOrFindAll with a third argument
		// of true, otherwise addAll is used.
		final Collection<TrustCertificate> installedIds = replacement ? this.trustStore.addOrFindAll(certificates, validate, true)
				: this.trustStore.addAll(certificates, validate);

		final XmlDocMaker doc = new XmlDocMaker("root");
		final DocMakerHandler handler = new DocMakerHandler(doc);
		Utils.writeIdentitiesWithCerts(handler, installedIds);

		printer.dump(doc.getRootNode());

		return null;
	}

	private X509Certificate[] fetchServerCertificates(final String id) throws XmlDoc.ExInvalidPathSyntax {
		// The writer is borrowed from a shared pool and returned in the finally block even when
		// the service call or parsing throws.
		final StringXmlWriter xml = BufferPool.acquire();
		try {
			xml.addParameter("id", null, id);
			final XmlElement req = this.serviceInvoker.createWithContent((XmlDocDefnWriter) null, "server.certificate.identity.get",
					xml.toXmlString(), (NamedStream) null, null, (TypeCast) null);
			// The text of the reply's certificate child is the chain text that parseCertificates
			// splits into X509Certificate objects.
			final String certificate = req.findOrCreateNode("certificate", false).getValue();
			final X509Certificate[] certificates = CertificateUtils.parseCertificates(certificate);
			return certificates;
		} finally {
			BufferPool.release(xml);
		}
	}
}
