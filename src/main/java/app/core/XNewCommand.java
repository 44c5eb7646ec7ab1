/*
 * Shell command "xnew". It builds an XML document from optional shell-syntax arguments.
 * ShellSyntax parses the arguments into parts, which are appended under a result element and added
 * to a writer that already has an outer result element open. With no arguments it returns only the
 * empty wrapper. Unlike the other X commands, it pushes no ExecutionContext frame, and exceptions
 * propagate as thrown.
 */
package app.core;

import arc.shell.Shell;
import arc.shell.ShellSyntax;

import java.io.PrintStream;
import java.util.List;

public final class XNewCommand implements Command2 {

        public static final XNewCommand INSTANCE = new XNewCommand();

        @Override
        public final void printUsage(final PrintStream out) {
                out.println("Creates an XML document. E.g. 'xnew [:element "
                                + "-attribute aa value < :element value >]' creates "
                                + "a new document. 'xnew' "
                                + "takes an optional XML document specified using "
                                + "\"shell\" syntax.");
        }

        @Override
        public final String execute(final Shell shell, final String command,
                        final String[] args, final PrintStream out) {
                final StringXmlWriter w = new StringXmlWriter();
                // The outer element is opened first, so every return path yields a document with a
                // result root, even when no arguments are given.
                w.push("result", (String[]) null);

                // Arguments are parsed only when present; a null or empty args array skips
                // ShellSyntax entirely.
                if (args != null && args.length > 0) {
                        final List parts = ShellSyntax.parseArgs(args, 0,
                                        null);
                        final XmlElement e;
                        if (parts == null) {
                                e = null;
                        } else {
                                e = new XmlElement("result");
                                // The parsed parts become children of a fresh result element,
                                // which is then handed to the writer.
                                ShellSyntax.appendElements(e, parts);
                        }
                        w.add(e, null, false);
                }
                return w.toXmlString();
        }
}
