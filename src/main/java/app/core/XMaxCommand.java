/*
 * Shell command "xmax <xpath> <doc>". It parses the document, collects the values selected by the
 * path from the root, and returns the largest one. Values compare numerically when both parse as
 * decimals and as strings otherwise, using compareValues, which XMinCommand also calls. It follows
 * the same pattern as the other X commands: an ExecutionContext frame pushed and always popped,
 * tagged parse errors, and failures rethrown unchecked with any dumped context.
 */
package app.core;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.math.BigDecimal;
import java.io.StringReader;
import java.util.Collection;

public final class XMaxCommand implements Command2 {

        public static final XMaxCommand INSTANCE = new XMaxCommand();

        @Override
        public final void printUsage(final PrintStream out) {
                out.println("Returns the maximum value given an XML path. E.g. "
                                + "'xmax <xpath> <doc>'. Returns 'undefined' if no "
                                + "matching values found.");
        }

        @Override
        public final String execute(final Shell shell, final String args0,
                        final String[] args, final PrintStream stream) {
                try {
                        ExecutionContext.push("function", "xmax");
                        try {
                                if (args == null || args.length != 2) {
                                        throw new Exception(
                                                        "Invalid number of arguments. Expected xmax <path> <doc>");
                                }
                                final String xpath = args[0];
                                final String xdoc = args[1];
                                final XmlDoc doc = new XmlDoc();
                                try {
                                        doc.parse(new StringReader(xdoc));
                                } catch (final XmlDoc.ExParseError ex) {
                                        ex.origin = "xmax";
                                        ex.source = xdoc;
                                        throw ex;
                                }

                                final Collection<String> values = doc.root.selectNodeSet(
                                                xpath, false);
                                // A null from selectNodeSet returns "undefined". An empty
                                // collection instead skips the loop and returns result, which is
                                // still null.
                                if (values == null) {
                                        return "undefined";
                                }

                                String result = null;
                                // The first value seeds the result, and a later value replaces it
                                // only when strictly greater, so among equal values the earliest
                                // wins. For "2", "10", "9" the result is "10", because those
                                // compare as numbers.
                                for (final String e : values) {
                                        if (result == null) {
                                                result = e;
                                        } else if (compareValues(e, result) > 0) {
                                                result = e;
                                        }
                                }
                                return result;
                        } catch (final Throwable e) {
                                // The dump runs before the finally pop, so the wrapped message
                                // still shows the "xmax" frame.
                                final String context = ExecutionContext.dump();
                                if (context == null) {
                                        throw e;
                                }
                                throw new Exception(context, e);
                        } finally {
                                ExecutionContext.pop();
                        }
                } catch (final Throwable t) {
                        throw sneakyThrow(t);
                }
        }

        // Compares two values numerically when both are numbers, otherwise as strings
        static int compareValues(final String a, final String b) {
                // Both sides are trimmed before parsing. BigDecimal.compareTo ignores scale, so
                // "2.0" and "2" compare as equal.
                try {
                        return new BigDecimal(a.trim()).compareTo(new BigDecimal(b.trim()));
                } catch (final NumberFormatException ex) {
                        // If either side fails to parse, the untrimmed originals are compared with
                        // String.compareTo. For example, "10" against "abc" compares by
                        // characters, so "10" is smaller.
                        return a.compareTo(b);
                }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
                throw (T) t;
        }
}
