package app.core;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

/**
 * Shell command 'xvalue <xpath> <doc>'. It returns the value of the first node that xpath selects,
 * and an empty result when none matches.
 */
public final class XValueCommand implements Command2 {
    public static final XValueCommand INSTANCE = new XValueCommand();

    @Override
    public void printUsage(PrintStream w) {
        w.println("Retrieves the value of the first matching XML element or attribute given an XML path. E.g. 'xvalue <xpath> <doc>'");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Exception {
        if (args == null || args.length != 2) {
            throw new Exception("Invalid number of arguments. Expected xvalue <path> <doc>");
        }
        return parse("xvalue", args[1]).root.selectValue(args[0]);
    }

    /**
     * Parses the document argument of an x* command. A parse error is tagged with the command and
     * the text before it is rethrown.
     */
    static XmlDoc parse(String command, String docXml) throws Exception {
        XmlDoc doc = new XmlDoc();
        try {
            doc.parse(new StringReader(docXml));
        } catch (XmlDoc.ExParseError xmlEx) {
            xmlEx.origin = command;
            xmlEx.source = docXml;
            throw xmlEx;
        }
        return doc;
    }
}
