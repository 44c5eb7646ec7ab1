/*
 * Implements trust-import, which reads one certificate file, parses the certificates in it, adds
 * them to the trust store and prints the resulting entries as a tree. The parser requires exactly
 * one positional argument and accepts only the validate and replacement options.
 */
package app.core;

import arc.shell.Shell;
import arc.xml.XmlDocMaker;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collection;

public final class TrustImportCommand implements Command2 {
    private final TrustStoreManager certStore;

    public TrustImportCommand(TrustStoreManager certStore) {
        this.certStore = certStore;
    }

    public void printUsage(PrintStream out) {
        out.println("trust-import: ");
        out.println("\tsynopsis:");
        out.println("\t\tImports trusted certificates and adds them locally.");
        out.println();
        out.println("\targuments:");
        out.println("\t\t-validate [true|false]\n\t\t\t[optional] Check that the current date is within the specified dates of use for the certificate. Defaults to true");
        out.println("\t\t-replacement [true|false]\n\t\t\t[optional] Whether this is a replacement identity. Defaults to false");
        out.println("\t\t<cert>\n\t\t\tAbsolute path for the file containing the certificate(s). They must be DER encoded - either binary or base 64 encoded.");
    }

    public String execute(Shell shell, String cmdName, String[] args, PrintStream consoleOut) throws IOException, NoSuchAlgorithmException, CertificateEncodingException, CertificateParsingException {
        CommandParser parser = new CommandParser(cmdName, 1, 1, Arrays.asList(new String[] { "validate", "replacement" }));
        CommandArgs cmdArgs = parser.parse(args);
        File input = cmdArgs.fileArg(0);
        // The defaults match the usage text: validate is true and replacement is false.
        boolean needValidate = cmdArgs.booleanOption("validate", true);
        boolean replace = cmdArgs.booleanOption("replacement", false);
        FileArcInput in = new FileArcInput(input);
        // The whole file is read into one string and handed to CertificateUtils.parseCertificates,
        // which returns the certificates it finds as an array.
        String str = Utils.readAllToString(in);
        X509Certificate[] certificates = CertificateUtils.parseCertificates(str);
        Collection aliases;
        // With replacement set, the certificates go through addOrFindAll with an extra true
        // argument; otherwise they go through addAll. Either way, the entries the store returns
        // are what gets printed, not the parsed certificates.
        if (replace) {
            aliases = certStore.addOrFindAll(certificates, needValidate, true);
        } else {
            aliases = certStore.addAll(certificates, needValidate);
        }
        XmlDocMaker doc = new XmlDocMaker("root");
        DocMakerHandler w = new DocMakerHandler(doc);
        // Uses the same writer as trust-describe, so both commands print entries in the same form.
        Utils.writeIdentitiesWithCerts(w, aliases);
        TreePrinter printer = new TreePrinter(consoleOut);
        printer.dump(doc.getRootNode());
        return null;
    }
}
