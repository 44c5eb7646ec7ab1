/*
 * Performs xadd: both arguments are parsed as XML, and the second root is passed to addChildrenOf
 * on either the first document's root or the node found or created at the optional path. The first
 * document is then returned as a string. Parse errors are tagged with the command name and the
 * failing text. Every failure is rethrown wrapped in an Exception carrying the ExecutionContext
 * dump when one exists, and the context entry pushed on entry is popped on every exit.
 */
package app.core;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

public final class XAddCommand implements Command2 {
    public static final XAddCommand INSTANCE = new XAddCommand();

    @Override
    public void printUsage(PrintStream w) {
        w.println("Combines (adds) the output of two XML documents. E.g. 'xadd <doc 1> <doc 2> [<path>]'. If the path is specified, then doc 2 is added at the given path (the path is created if necessary).");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Exception {

        ExecutionContext.push("function", "xadd");
        try {
            if (args == null || args.length < 2 || args.length > 3) {
                throw new Exception("Invalid number of arguments. Expected xadd <doc 1> <doc 2> [<path>]");
            }

            String docXml1 = args[0];
            String docXml2 = args[1];
            String path = null;
            if (args.length == 3) {
                path = args[2];
            }

            XmlDoc doc = new XmlDoc();
            try {
                doc.parse(new StringReader(docXml1));
            } catch (XmlDoc.ExParseError xmlEx) {
                xmlEx.origin = "xadd";
                xmlEx.source = docXml1;
                throw xmlEx;
            }

            XmlDoc doc2 = new XmlDoc();
            try {
                doc2.parse(new StringReader(docXml2));
            } catch (XmlDoc.ExParseError xmlEx) {
                xmlEx.origin = "xadd";
                xmlEx.source = docXml2;
                throw xmlEx;
            }

            XmlElement root;
            if (path == null) {
                root = doc.root;
            } else {
                // The true argument lets the path be created; a null result is still reported as
                // an error.
                root = doc.root.findOrCreateNode(path, true);
                if (root == null) {
                    throw new Exception("Cannot find base XML node for path '" + path + "'");
                }
            }
            root.addChildrenOf(doc2.root);

            return doc.toString();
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
