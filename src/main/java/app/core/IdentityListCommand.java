/*
 * Lists every identity held by the repository as a printed tree. execute checks that no arguments
 * were given, writes the repository's listing into an XML document through a handler, dumps the
 * root node to the output stream and returns null.
 */
package app.core;

import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.PrintStream;
import java.util.Collection;

public final class IdentityListCommand implements Command2 {
	private final TrustRepository identityStore;

	public IdentityListCommand(final TrustRepository identityStore) {
		this.identityStore = identityStore;
	}

	@Override
	public void printUsage(final PrintStream out) {
		out.println("identity-list: ");

		out.println("	synopsis:");
		out.println("		Lists all locally installed secure identities. This will only list Aterm client identities");
		out.println();
	}

	@Override
	public String execute(final Shell shell, final String commandName, final String[] args, final PrintStream out) {
		// Both bounds are zero, so this command takes no arguments, and the check runs before the
		// store is read.
		Utils.checkArgumentCount(commandName, args, 0, 0);

		final XmlDocMaker doc = new XmlDocMaker("root");

		final DocMakerHandler handler = new DocMakerHandler(doc);

		final Collection<TrustCertificate> identities = this.identityStore.listIdentities();
		Utils.writeIdentities(handler, identities);

		final TreePrinter printer = new TreePrinter(out);
		printer.dump(doc.getRootNode());

		return null;
	}
}
