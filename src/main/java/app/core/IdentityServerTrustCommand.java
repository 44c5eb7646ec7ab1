/*
 * Sends the certificate of a local identity to the current server's trust import service. execute
 * resolves the certificate from the given id, or, with no id, from the single installed identity.
 * buildTrustRequest encodes the validate and replacement flags as XML, adds the certificate as PEM
 * text content and passes both to the service factory. execute then dumps the element it gets
 * back. A pooled XML writer is borrowed for the request and is returned in a finally block.
 */
package app.core;

import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.IOException;
import java.io.PrintStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

public final class IdentityServerTrustCommand implements Command2 {
	private final TrustRepository identityStore;
	private final ServiceFactory serviceInvoker;

	public IdentityServerTrustCommand(final TrustRepository identityStore, final ServiceFactory serviceInvoker) {
		this.serviceInvoker = serviceInvoker;
		this.identityStore = identityStore;
	}

	@Override
	public void printUsage(final PrintStream out) {
		out.println("identity-trust-in-server: ");

		out.println("	synopsis:");
		out.println("		Install a local identity into the trust store of the current server.");
		out.println("		This allows client authenticated connections to be made from this client.");
		out.println();

		out.println("	arguments:");
		out.println("		-validate [true|false]\n			[optional] Check that the current date is within the specified dates of use for the certificate. Defaults to true");
		out.println("		-replacement [true|false]\n			[optional] Whether this is a replacement identity. Defaults to false");
		out.println("		<id>\n			The id of the local secure identity to be added to the server trust store.");
	}

	@Override
	public String execute(final Shell shell, final String commandName, final String[] args, final PrintStream out) throws IOException, CertificateEncodingException {
		// Zero or one positional argument, so the identity id is optional.
		final CommandParser parser = new CommandParser(commandName, 0, 1, Arrays.asList("validate", "replacement"));
		final CommandArgs values = parser.parse(args);

		final String identity = values.firstArgOr(0, null);
		final boolean validate = values.booleanOption("validate", true);
		final boolean replacement = values.booleanOption("replacement", false);

		final X509Certificate certificate;
		final TreePrinter printer = new TreePrinter(out);
		// Without an id, exactly one local identity must exist. Zero identities throws. More than
		// one prints them all first so the user can see the ids, then throws.
		if (identity == null) {
			final Collection<TrustCertificate> identities = this.identityStore.listIdentities();
			if (identities.isEmpty()) {
				throw new RuntimeException("No secure identities installed locally.");
			} else if (identities.size() > 1) {
				printIdentities(printer, identities);
				throw new RuntimeException("Multiple secure identities installed locally.  Install a specific identity using 'identity-trust-in-server <id>'");
			} else {
				final TrustCertificate id = identities.iterator().next();
				certificate = id.getCertificate();
			}
		} else {
			certificate = this.identityStore.getIdentity(identity).getCertificate();
		}

		// The replacement and validate flags only travel to the server inside the request; they
		// have no local effect here.
		final XmlElement dispatch = buildTrustRequest(certificate, replacement, validate);
		printer.dump(dispatch);

		return null;
	}

	private XmlElement buildTrustRequest(final X509Certificate certificate, final boolean replacement, final boolean validate)
			throws IOException, CertificateEncodingException {

		// The writer comes from a shared pool. The finally block returns it even when PEM
		// conversion or the service call throws, so it must not be held past this method.
		final StringXmlWriter xml = BufferPool.acquire();
		try {
			xml.addBoolean("validate", validate);
			xml.addBoolean("replacement", replacement);

			// The certificate is sent as PEM text with a text/plain content type rather than as
			// binary DER.
			final String certString = CertificateUtils.toPem(certificate);
			final NamedStream content = new TextContentSource("text/plain", certString);

			// The operation name server.certificate.trust.import selects the server service, and
			// the element returned here is what execute prints.
			final XmlElement dispatch = this.serviceInvoker.createWithContent(null, "server.certificate.trust.import", xml.toXmlString(), content, null,
					null);
			return dispatch;
		} finally {
			BufferPool.release(xml);
		}
	}

	/**
	 * Any Throwable from building or dumping the document, checked or not, is turned into an
	 * unchecked exception by Utils.toUnchecked, so callers need no extra throws clause.
	 */
	private static void printIdentities(final TreePrinter printer, final Collection<TrustCertificate> identities) {
		try {
			final XmlDocMaker doc = new XmlDocMaker("root");
			final DocMakerHandler handler = new DocMakerHandler(doc);
			Utils.writeIdentities(handler, identities);
			printer.dump(doc.getRootNode());
		} catch (final Throwable e) {
			throw Utils.toUnchecked(e);
		}
	}
}
