/*
 * Parses its single argument as XML and prints the root element to the given stream, returning
 * null. Unlike xadd, xcount and xelement, it pushes no ExecutionContext entry and lets parse
 * errors propagate untagged.
 */
package app.core;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

public final class XDisplayCommand implements Command2 {
    public static final XDisplayCommand INSTANCE = new XDisplayCommand();

    @Override
    public void printUsage(PrintStream writer) {
        writer.println("xdisplay: ");
        writer.println("\tsynopsis:");
        writer.println("\t\tFormats and displays an XML document.");
        writer.println();
        writer.println("\tusage:");
        writer.println("\t\txdisplay <doc>");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Exception {
        if (args == null || args.length != 1) {
            throw new Exception("missing document argument");
        }

        String contents = args[0];

        // Parse document
        XmlDoc doc = new XmlDoc();
        doc.parse(new StringReader(contents));

        // println prints the root through its toString form.
        w.println(doc.root);
        return null;
    }
}
