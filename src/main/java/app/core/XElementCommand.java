/*
 * Handles xelement: parses the document, looks up the first node at the path without creating it,
 * and returns a new document whose result element contains that node, or is empty when nothing
 * matches. It shares the ExecutionContext push, pop and error wrapping of xadd and xcount.
 */
package app.core;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

public final class XElementCommand implements Command2 {
    public static final XElementCommand INSTANCE = new XElementCommand();

    @Override
    public void printUsage(PrintStream w) {
        w.println("Retrieves the first matching XML element given an XML path. E.g. 'xelement <xpath> <doc>'. Returns a valid XML document, which may or may not contain the element.");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Exception {

        ExecutionContext.push("function", "xelement");
        try {
            if (args == null || args.length != 2) {
                throw new Exception("Invalid number of arguments. Expected xvalue <path> <doc>");
            }

            String path = args[0];
            String docXml = args[1];

            XmlDoc doc = new XmlDoc();
            try {
                doc.parse(new StringReader(docXml));
            } catch (XmlDoc.ExParseError xmlEx) {
                xmlEx.origin = "xelement";
                xmlEx.source = docXml;
                throw xmlEx;
            }

            StringXmlWriter sw = new StringXmlWriter();
            // This push is paired with the pop below before toXmlString, so the result element is
            // closed whether or not a node was found.
            sw.push("result", (String[]) null);
            // false stops the lookup from creating the path, so a miss returns null.
            XmlElement element = doc.root.findOrCreateNode(path, false);
            if (element != null) {
                sw.add(element, true);
            }
            sw.pop();
            return sw.toXmlString();

        } catch (Throwable t) {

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
