/*
 * Implements the trust-describe shell command, which prints trusted entries from a
 * TrustStoreManager. execute accepts any number of ids: with none it describes every stored entry,
 * and otherwise it looks up each id and builds an entry for it. The chosen entries are written
 * into an XML document through DocMakerHandler and printed to the console stream as a tree.
 */
package app.core;

import arc.network.secure.ExTrustNotFound;
import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class TrustDescribeCommand implements Command2 {
    private final TrustStoreManager certStore;

    public TrustDescribeCommand(TrustStoreManager certStore) {
        this.certStore = certStore;
    }

    public void printUsage(PrintStream out) {
        out.println("trust-describe: ");
        out.println("\tsynopsis:");
        out.println("\t\tDescribes locally installed trusted certificates. This will only describe certificates that are trusted by the Aterm client.");
        out.println();
        out.println("\targuments:");
        out.println("\t\t<id>\n\t\t\t[optional] The id(s) of one or more trusted certificates to be described. All certificates are described if not specified");
    }

    public String execute(Shell shell, String cmdName, String[] args, PrintStream consoleOut) throws NoSuchAlgorithmException, CertificateEncodingException, CertificateParsingException {
        CommandParser parser = new CommandParser(cmdName, 0, Integer.MAX_VALUE);
        CommandArgs cmdArgs = parser.parse(args);
        String[] ids = cmdArgs.args;
        Collection aliases;
        // The parser allows from zero to Integer.MAX_VALUE arguments, so an empty id list is valid
        // and means all entries.
        if (ids == null || ids.length == 0) {
            aliases = certStore.getEntries();
        } else {
            List result = new ArrayList();
            for (int i = 0; i < ids.length; i++) {
                String alias = ids[i];
                X509Certificate cert = certStore.getKeyStore().getCertificate2(alias);
                // An unknown id throws ExTrustNotFound before anything is printed, so one bad id
                // among several means no output for the others either.
                if (cert == null) {
                    throw new ExTrustNotFound(alias);
                }
                result.add(TrustStoreManager.newEntry(alias, cert));
            }
            aliases = result;
        }
        XmlDocMaker doc = new XmlDocMaker("root");
        DocMakerHandler w = new DocMakerHandler(doc);
        Utils.writeIdentitiesWithCerts(w, aliases);
        TreePrinter printer = new TreePrinter(consoleOut);
        printer.dump(doc.getRootNode());
        // Returns null; all output has already been written to consoleOut.
        return null;
    }
}
