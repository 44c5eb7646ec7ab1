/*
 * Describes locally stored secure identities by reading them from the identity repository, writing
 * them into an XML document and printing that document as a tree. execute accepts any number of
 * ids. With no ids it takes the repository's full listing. Otherwise it looks up each id in the
 * order given. The collected identities are written through a handler into the document, the root
 * node is dumped to the output stream, and the command returns null.
 */
package app.core;

import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.util.ArrayList;
import java.util.Collection;

public final class IdentityDescribeCommand implements Command2 {
	private final TrustRepository identityStore;

	public IdentityDescribeCommand(final TrustRepository identityStore) {
		this.identityStore = identityStore;
	}

	@Override
	public void printUsage(final PrintStream out) {
		out.println("identity-describe: ");

		out.println("	synopsis:");
		out.println("		Describes locally installed secure identities. This will only list Aterm client identities.");
		out.println();

		out.println("	arguments:");
		out.println("		<id>\n			[optional] The id(s) of one or more secure identities to be described. All identities are described if not specified");
	}

	@Override
	public String execute(final Shell shell, final String commandName, final String[] args, final PrintStream out) throws NoSuchAlgorithmException, CertificateEncodingException, CertificateParsingException {
		// A minimum of 0 and a maximum of Integer.MAX_VALUE means any count of positional ids is
		// accepted, including none.
		final CommandParser parser = new CommandParser(commandName, 0, Integer.MAX_VALUE);
		final CommandArgs values = parser.parse(args);
		final String[] ids = values.args;

		final XmlDocMaker doc = new XmlDocMaker("root");

		final DocMakerHandler handler = new DocMakerHandler(doc);

		final Collection<TrustCertificate> identities;
		// A null id array and an empty one are treated the same, so a bare identity-describe
		// covers every listed identity.
		if (ids == null || ids.length == 0) {
			identities = this.identityStore.listIdentities();
		} else {
			// The ArrayList keeps duplicates, so an id given twice is looked up and written twice.
			identities = new ArrayList<>();
			for (final String id : ids) {
				identities.add(this.identityStore.getIdentity(id));
			}
		}

		Utils.writeCredentials(handler, identities);

		final TreePrinter printer = new TreePrinter(out);
		printer.dump(doc.getRootNode());

		return null;
	}
}
