/*
 * Shell command "xmin <xpath> <doc>". It parses the document, collects the values selected by the
 * path from the root, and returns the smallest one. It uses XMaxCommand.compareValues, so numbers
 * compare as decimals and anything else as strings, exactly as xmax does. It follows the same
 * ExecutionContext push and pop, parse-error tagging and unchecked rethrow pattern as the other X
 * commands.
 */
package app.core;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collection;

public final class XMinCommand implements Command2 {

        public static final XMinCommand INSTANCE = new XMinCommand();

        @Override
        public final void printUsage(final PrintStream out) {
                out.println("Returns the minimum value given an XML path. E.g. "
                                + "'xmin <xpath> <doc>'. Returns 'undefined' if no "
                                + "matching values found.");
        }

        @Override
        public final String execute(final Shell shell, final String args0,
                        final String[] args, final PrintStream stream) {
                try {
                        ExecutionContext.push("function", "xmin");
                        try {
                                // Exactly two arguments are required, the path and then the
                                // document text.
                                if (args == null || args.length != 2) {
                                        throw new Exception(
                                                        "Invalid number of arguments. Expected xmin <path> <doc>");
                                }
                                final String xpath = args[0];
                                final String xdoc = args[1];
                                final XmlDoc doc = new XmlDoc();
                                try {
                                        doc.parse(new StringReader(xdoc));
                                } catch (final XmlDoc.ExParseError ex) {
                                        ex.origin = "xmin";
                                        ex.source = xdoc;
                                        throw ex;
                                }

                                final Collection<String> values = doc.root.selectNodeSet(
                                                xpath, false);
                                // A null from selectNodeSet returns "undefined". An empty
                                // collection leaves result null, and null is what gets returned.
                                if (values == null) {
                                        return "undefined";
                                }

                                String result = null;
                                // A value replaces the current minimum only when strictly smaller,
                                // so ties keep the earliest. For "10", "9", "abc", the first two
                                // compare numerically to give "9", and "9" then stays ahead of
                                // "abc" in string order.
                                for (final String e : values) {
                                        if (result == null) {
                                                result = e;
                                        } else if (XMaxCommand.compareValues(e, result) < 0) {
                                                result = e;
                                        }
                                }
                                return result;
                        } catch (final Throwable e) {
                                // The dump is taken before finally pops the "xmin" frame.
                                final String context = ExecutionContext.dump();
                                if (context == null) {
                                        throw e;
                                }
                                throw new Exception(context, e);
                        } finally {
                                ExecutionContext.pop();
                        }
                } catch (final Throwable t) {
                        // execute declares no exceptions, so everything is rethrown unchanged
                        // through sneakyThrow.
                        throw sneakyThrow(t);
                }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
                throw (T) t;
        }
}
