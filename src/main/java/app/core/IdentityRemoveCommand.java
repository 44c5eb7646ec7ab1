/*
 * Deletes one or more identities from the local repository by id and saves the store after each
 * deletion. For each id it reads the private key entry, deletes it and then saves. If the save
 * throws a RuntimeException, the entry is put back and the exception rethrown, so later ids are
 * not touched while earlier ones stay deleted. Nothing is printed and null is returned.
 */
package app.core;

import arc.shell.Shell;

import java.io.PrintStream;
import java.security.KeyStore;

public final class IdentityRemoveCommand implements Command2 {
	private final TrustRepository identityStore;

	public IdentityRemoveCommand(final TrustRepository identityStore) {
		this.identityStore = identityStore;
	}

	@Override
	public void printUsage(final PrintStream out) {
		out.println("identity-remove: ");

		out.println("	synopsis:");
		out.println("		Removes a locally installed secure identity.");
		out.println();

		out.println("	arguments:");
		out.println("		<id>\n			The id(s) of one or more secure identities to be removed.");
	}

	@Override
	public String execute(final Shell shell, final String commandName, final String[] args, final PrintStream out) {
		// A minimum of 1 means at least one id must be given.
		final CommandParser parser = new CommandParser(commandName, 1, Integer.MAX_VALUE);
		final CommandArgs values = parser.parse(args);

		final String[] ids = values.args;
		for (final String id : ids) {
			// The entry is read before deletion because it is the only copy available for
			// restoring the store if the save fails.
			final KeyStore.PrivateKeyEntry entry = this.identityStore.getPrivateKeyEntry(id);
			this.identityStore.getStore().deleteEntry2(id);
			try {
				this.identityStore.getStore().save();
			} catch (final RuntimeException e) {
				// Put the entry back if the store could not be saved.
				this.identityStore.getStore().setPrivateKeyEntry(id, entry);
				throw e;
			}
		}

		return null;
	}
}
