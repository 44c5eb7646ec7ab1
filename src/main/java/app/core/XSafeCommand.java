package app.core;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Shell command 'xsafe <string>'. It returns the string escaped for use as XML text or as an
 * attribute value.
 */
public final class XSafeCommand implements Command2 {
    public static final XSafeCommand INSTANCE = new XSafeCommand();

    @Override
    public void printUsage(PrintStream w) {
        w.println("Converts a string to a 'safe' XML value where characters like '<', '>' and '&' are converted to '&lt;', '&gt;' and '&#38;' etc. E.g. 'xsafe <string>'");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) throws Exception {
        if (args == null || args.length != 1) {
            throw new Exception("Invalid number of arguments. Expected xsafe <string>");
        }
        StringBuilder sb = new StringBuilder();
        XmlEscaper.escape(args[0], sb::append);
        return sb.toString();
    }
}
