package app.core;

import arc.shell.Shell;

import java.io.PrintStream;
import java.util.List;

/**
 * Shell command 'xtoshell <doc>'. It returns the elements below the root of the document in the
 * "shell" syntax that xnew and service calls read: ':name -attribute "value" < children > "value"'.
 */
public final class XToShellCommand implements Command2 {
    public static final XToShellCommand INSTANCE = new XToShellCommand();

    @Override
    public void printUsage(PrintStream w) {
        w.println("Converts the elements of an XML document (below its root element) to \"shell\" syntax. E.g. 'xtoshell <doc>'");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Exception {
        if (args == null || args.length != 1) {
            throw new Exception("Invalid number of arguments. Expected xtoshell <doc>");
        }
        StringBuilder sb = new StringBuilder();
        appendChildren(sb, XValueCommand.parse("xtoshell", args[0]).root.children);
        return sb.toString().trim();
    }

    /**
     * A quoted value ends its element in the shell syntax, so it follows the attributes and the
     * children.
     */
    private static void appendChildren(StringBuilder sb, List<XmlElement> children) {
        if (children == null) {
            return;
        }
        for (XmlElement e : children) {
            sb.append(" :").append(e.getQualifiedName());
            String[] attrs = e.getAttributePairs();
            for (int i = 0; attrs != null && i < attrs.length; i += 2) {
                sb.append(" -").append(attrs[i]).append(' ').append(quote(attrs[i + 1]));
            }
            if (e.hasChildren()) {
                sb.append(" <");
                appendChildren(sb, e.children);
                sb.append(" >");
            }
            if (e.getValue() != null) {
                sb.append(' ').append(quote(e.getValue()));
            }
        }
    }

    private static String quote(String value) {
        return "\"" + TextUtil.escape(value, "\\\"") + "\"";
    }
}
