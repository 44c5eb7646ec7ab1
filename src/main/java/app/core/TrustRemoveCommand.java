/*
 * Implements trust-remove, which deletes each given id from the trust store's key store and saves
 * after every single deletion.
 */
package app.core;

import arc.shell.Shell;

import java.io.PrintStream;
import java.security.cert.X509Certificate;

public final class TrustRemoveCommand implements Command2 {
    private final TrustStoreManager certStore;

    public TrustRemoveCommand(TrustStoreManager certStore) {
        this.certStore = certStore;
    }

    public void printUsage(PrintStream out) {
        out.println("trust-remove: ");
        out.println("\tsynopsis:");
        out.println("\t\tRemoves a locally installed trusted certificate.");
        out.println();
        out.println("\targuments:");
        out.println("\t\t<id>\n\t\t\tThe id of the certificate to be removed.");
    }

    public String execute(Shell shell, String cmdName, String[] args, PrintStream consoleOut) {
        // At least one id is required, and there is no upper limit.
        CommandParser parser = new CommandParser(cmdName, 1, Integer.MAX_VALUE);
        CommandArgs cmdArgs = parser.parse(args);
        String[] ids = cmdArgs.args;
        for (int i = 0, n = ids.length; i < n; i++) {
            String id = ids[i];
            // The certificate is fetched before deleteEntry2 runs, because afterwards the entry is
            // gone and could not be read back for the restore below.
            X509Certificate cert = certStore.getCertificate(id);
            certStore.getKeyStore().deleteEntry2(id);
            try {
                // Because saving happens inside the loop, ids before a failing one stay deleted
                // and saved. Only the id whose save failed is put back, and ids after it are never
                // processed.
                certStore.getKeyStore().save();
            } catch (RuntimeException exception) {
                // Put the certificate back if the change could not be saved
                certStore.getKeyStore().setCertificate(id, cert);
                throw exception;
            }
        }
        return null;
    }
}
