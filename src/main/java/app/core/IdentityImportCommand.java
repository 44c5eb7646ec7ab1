/*
 * Imports a private key and certificate chain from two files into the identity repository and
 * prints the stored identity as a tree. The imported entry is either new or replaces an existing
 * one. execute parses the two paths and the validate and replacement options. It reads the raw key
 * bytes and parses them, then reads the certificate file as text and parses it into a chain.
 * Finally it calls either importIdentity or replaceIdentity. The validate flag reaches the
 * repository on both paths.
 */
package app.core;

import arc.network.secure.ExIdentityNotFound;
import arc.shell.Shell;
import arc.streams.StreamCopy;
import arc.xml.XmlDocMaker;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;

public final class IdentityImportCommand implements Command2 {
	private final TrustRepository identityStore;

	public IdentityImportCommand(final TrustRepository identityStore) {
		this.identityStore = identityStore;
	}

	@Override
	public void printUsage(final PrintStream out) {
		out.println("identity-import: ");

		out.println("	synopsis:");
		out.println("		Imports a secure identity and adds or replaces it locally.");
		out.println();

		out.println("	arguments:");
		out.println("		-validate [true|false]\n			[optional] Check that the current date is within the specified dates of use for the certificate. Defaults to true");
		out.println("		-replacement [true|false]\n			[optional] Whether this is a replacement identity. Defaults to false");
		out.println("		<key>\n			Absolute path for the file containing the key. It must be in PKCS#8 format with DER encoding.");
		out.println("		<cert>\n			Absolute path for the file containing the certificate. It must be DER encoded - either binary or base 64 encoded.");
	}

	@Override
	public String execute(final Shell shell, final String commandName, final String[] args, final PrintStream out) throws IOException, NoSuchAlgorithmException, CertificateEncodingException, CertificateParsingException {
		// Both bounds are 2, so the key path and then the certificate path are required; validate
		// and replacement are the named options this command declares.
		final CommandParser parser = new CommandParser(commandName, 2, 2, Arrays.asList("validate", "replacement"));
		final CommandArgs values = parser.parse(args);

		final File keyFile = values.fileArg(0);
		final File certFile = values.fileArg(1);
		final boolean validate = values.booleanOption("validate", true);
		final boolean replacement = values.booleanOption("replacement", false);

		final XmlDocMaker doc = new XmlDocMaker("root");

		final DocMakerHandler handler = new DocMakerHandler(doc);

		final Key key;
		final X509Certificate[] certificates;

		final SeekableInputStream keyStream = new FileArcInput(keyFile);
		// The buffer is pre-sized from the stream's remaining byte count, so the copy normally
		// fills it without growing.
		final GrowableByteArrayOutputStream keyContent = new GrowableByteArrayOutputStream((int) keyStream.remaining());
		StreamCopy.copy(keyStream, keyContent);
		key = CertificateUtils.parseRsaPrivateKey(keyContent.buffer);

		// The certificate file is read into a String, and parseCertificates turns that text into
		// the array whose first element is used in error reporting below.
		final String certContent = Utils.readAllToString(new FileArcInput(certFile));
		certificates = CertificateUtils.parseCertificates(certContent);

		final TrustCertificate identity;
		if (replacement) {
			// In replacement mode the old entry is found by matching the new chain. If no alias
			// matches, or the alias gives no identity, ExIdentityNotFound is thrown with the first
			// certificate and nothing is stored.
			final String alias = this.identityStore.findAlias(certificates);
			final TrustCertificate oldIdentity = (alias == null) ? null : TrustRepository.toIdentity(alias, this.identityStore.getPrivateKeyEntry(alias));
			if (oldIdentity == null)
				throw new ExIdentityNotFound(certificates[0]);
			// The replacement is stored under the old identity's alias, so the alias stays the
			// same across the swap.
			identity = this.identityStore.replaceIdentity(oldIdentity.getAlias(), key, certificates, validate);
		} else {
			identity = this.identityStore.importIdentity(key, certificates, validate);
		}

		// Only the one resulting identity is written, unlike identity-describe, which writes a
		// collection.
		Utils.writeCredential(handler, identity);

		final TreePrinter printer = new TreePrinter(out);
		printer.dump(doc.getRootNode());

		return null;
	}
}
