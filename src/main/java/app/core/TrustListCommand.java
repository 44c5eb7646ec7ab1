/*
 * Implements trust-list, which takes no arguments and prints every entry in the trust store to the
 * console as an XML tree.
 */
package app.core;

import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.PrintStream;

public final class TrustListCommand implements Command2 {
    private final TrustStoreManager certStore;

    public TrustListCommand(TrustStoreManager certStore) {
        this.certStore = certStore;
    }

    public void printUsage(PrintStream out) {
        out.println("trust-list: ");
        out.println("\tsynopsis:");
        out.println("\t\tLists locally installed trusted certificates. This will only list certificates that are trusted by the Aterm client.");
        out.println();
    }

    public String execute(Shell shell, String cmdName, String[] args, PrintStream consoleOut) {
        // The allowed count range is 0 to 0, so any argument at all fails this check.
        Utils.checkArgumentCount(cmdName, args, 0, 0);
        XmlDocMaker doc = new XmlDocMaker("root");
        DocMakerHandler w = new DocMakerHandler(doc);
        // Uses writeIdentities, unlike trust-describe, which prints the same entries through
        // writeIdentitiesWithCerts.
        Utils.writeIdentities(w, certStore.getEntries());
        TreePrinter printer = new TreePrinter(consoleOut);
        printer.dump(doc.getRootNode());
        return null;
    }
}
