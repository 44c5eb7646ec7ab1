package app.core;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;

/**
 * Shell command 'xset <path> <value> <doc>'. It sets the value of the element at path, creating the
 * missing elements of the path, and returns the document.
 */
public final class XSetCommand implements Command2 {
    public static final XSetCommand INSTANCE = new XSetCommand();

    @Override
    public void printUsage(PrintStream w) {
        w.println("Sets the value of the XML element given by a path. E.g. 'xset <path> <value> <doc>'. The path is created if necessary. Returns the resulting document.");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Exception {
        if (args == null || args.length != 3) {
            throw new Exception("Invalid number of arguments. Expected xset <path> <value> <doc>");
        }
        XmlDoc doc = XValueCommand.parse("xset", args[2]);
        XmlElement element = doc.root.findOrCreateNode(args[0], true);
        if (element == null) {
            throw new Exception("Cannot create XML node for path '" + args[0] + "'");
        }
        element.setValue(args[1]);
        return doc.toString();
    }
}
