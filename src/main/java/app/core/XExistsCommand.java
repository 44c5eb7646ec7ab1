/*
 * Shell command "xexists <path> <doc>". It parses the document and returns the string "1" when
 * selecting the path from the root finds a node, and "0" otherwise. Like xelements, it wraps the
 * work in an ExecutionContext frame that is always popped. Parse errors are tagged with the
 * command name and input. Any failure is rethrown unchecked, carrying the dumped context when
 * there is one.
 */
package app.core;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

public final class XExistsCommand implements Command2 {

        public static final XExistsCommand INSTANCE = new XExistsCommand();

        @Override
        public final void printUsage(final PrintStream out) {
                out.println("Returns true if the given path exists and false if not.");
        }

        @Override
        public final String execute(final Shell shell, final String command,
                        final String[] args, final PrintStream out) {
                try {
                        ExecutionContext.push("function", "xexists");
                        try {
                                // The argument count is checked before parsing, so a wrong count
                                // never touches the document text.
                                if (args == null || args.length != 2) {
                                        throw new Exception(
                                                        "Invalid number of arguments. Expected xexists <path> <doc>");
                                }
                                final String xpath = args[0];
                                final String xdoc = args[1];
                                final XmlDoc doc = new XmlDoc();
                                try {
                                        doc.parse(new StringReader(xdoc));
                                } catch (final XmlDoc.ExParseError ex) {
                                        ex.origin = "xexists";
                                        ex.source = xdoc;
                                        throw ex;
                                }

                                final BaseAttribute result = doc.root.selectNode(xpath);
                                // Only a null from selectNode counts as absent; any non-null node,
                                // whatever its content, yields "1".
                                if (result != null) {
                                        return "1";
                                } else {
                                        return "0";
                                }
                        } catch (final Throwable e) {
                                // The context is read while this command's frame is still pushed;
                                // the pop happens afterwards in finally.
                                final String context = ExecutionContext.dump();
                                if (context == null) {
                                        throw e;
                                }
                                throw new Exception(context, e);
                        } finally {
                                ExecutionContext.pop();
                        }
                } catch (final Throwable t) {
                        // Checked exceptions, including the wrapping Exception above, leave
                        // execute unchecked through sneakyThrow.
                        throw sneakyThrow(t);
                }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
                throw (T) t;
        }
}
