package app.core;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.util.Iterator;
import java.util.List;

/**
 * Shell command 'xremove <xpath> <doc>'. It removes every element and attribute that xpath selects
 * and returns the rest of the document.
 */
public final class XRemoveCommand implements Command2 {
    public static final XRemoveCommand INSTANCE = new XRemoveCommand();

    @Override
    public void printUsage(PrintStream w) {
        w.println("Removes the XML elements and attributes given by an XML path. E.g. 'xremove <xpath> <doc>'. Returns the resulting document.");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Exception {
        if (args == null || args.length != 2) {
            throw new Exception("Invalid number of arguments. Expected xremove <path> <doc>");
        }
        XmlDoc doc = XValueCommand.parse("xremove", args[1]);
        List nodes = doc.root.selectNodeList(args[0]);
        if (nodes != null) {
            for (Iterator it = nodes.iterator(); it.hasNext();) {
                BaseAttribute node = (BaseAttribute) it.next();
                // The root has no owner and stays.
                XmlElement owner = node.getParent();
                if (owner == null) {
                    continue;
                }
                if (node instanceof XmlElement) {
                    owner.removeChild((XmlElement) node);
                } else {
                    owner.removeAttribute((Attribute) node);
                }
            }
        }
        return doc.toString();
    }
}
