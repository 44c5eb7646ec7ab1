/*
 * Performs xcount: parses the document and returns, as a decimal string, the count that
 * doc.root.countNodes gives for the path. It uses the same ExecutionContext push, pop and error
 * wrapping as xadd.
 */
package app.core;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

public final class XCountCommand implements Command2 {
    public static final XCountCommand INSTANCE = new XCountCommand();

    @Override
    public void printUsage(PrintStream w) {
        w.println("Counts the number of elements given an XML path. E.g. 'xcount <xpath> <doc>'");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Exception {

        ExecutionContext.push("function", "xcount");
        try {
            if (args == null || args.length != 2) {
                throw new Exception("Invalid number of arguments. Expected xcount <path> <doc>");
            }

            String path = args[0];
            String docXml = args[1];

            XmlDoc doc = new XmlDoc();
            try {
                doc.parse(new StringReader(docXml));
            } catch (XmlDoc.ExParseError xmlEx) {
                // Tagging lets the error report name this command and the document text.
                xmlEx.origin = "xcount";
                xmlEx.source = docXml;
                throw xmlEx;
            }

            return String.valueOf(doc.root.countNodes(path));
        } catch (Throwable t) {

            // With no context dump, the original throwable propagates unchanged; otherwise it
            // becomes the cause of a new Exception whose message is the dump.
            String ds = ExecutionContext.dump();
            if (ds == null) {
                throw t;
            }
            throw new Exception(ds, t);
        } finally {
            ExecutionContext.pop();
        }
    }
}
