/*
 * Shell command "xelements <xpath> <doc>". It parses the document text, selects the nodes that
 * match the path from the root, and returns them serialized inside one enclosing result element.
 * Each call pushes an ExecutionContext frame and pops it in finally, so the frame is removed even
 * when the command fails. Failures are wrapped with the dumped context when one exists, then
 * rethrown unchecked through sneakyThrow.
 */
package app.core;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collection;

public final class XElementsCommand implements Command2 {

        /**
         * The command keeps no state, so this one shared instance serves every call.
         */
        public static final XElementsCommand INSTANCE = new XElementsCommand();

        @Override
        public final void printUsage(final PrintStream out) {
                out.println("Retrieves the elements given by the XML path. E.g. "
                                + "'xelements <xpath> <doc>. The results will be "
                                + "placed within a valid XML document.");
        }

        @Override
        public final String execute(final Shell shell, final String command,
                        final String[] args, final PrintStream out) {
                try {
                        ExecutionContext.push("function", "xelements");
                        try {
                                // Exactly two arguments are required; any other count fails before
                                // any parsing is done.
                                if (args == null || args.length != 2) {
                                        throw new Exception(
                                                        "Invalid number of arguments. Expected xelements <path> <doc>");
                                }
                                final String xpath = args[0];
                                final String xdoc = args[1];
                                final XmlDoc doc = new XmlDoc();
                                try {
                                        doc.parse(new StringReader(xdoc));
                                } catch (final XmlDoc.ExParseError ex) {
                                        ex.origin = "xelements";
                                        ex.source = xdoc;
                                        throw ex;
                                }

                                final StringXmlWriter w = new StringXmlWriter();
                                // The wrapper element is opened before selection, so no matches
                                // yields an empty result element rather than an empty string.
                                w.push("result", (String[]) null);
                                final Collection<XmlElement> results = doc.root
                                                .selectNodeList(xpath);
                                // A null collection and an empty one both leave the result element
                                // with no children.
                                if (results != null) {
                                        for (final XmlElement e : results) {
                                                w.add(e, true);
                                        }
                                }

                                w.pop();
                                return w.toXmlString();
                        } catch (final Throwable e) {
                                // The dump is taken before the finally block pops this frame, so
                                // the context still includes this command's own entry.
                                final String context = ExecutionContext.dump();
                                if (context == null) {
                                        throw e;
                                }
                                throw new Exception(context, e);
                        } finally {
                                ExecutionContext.pop();
                        }
                } catch (final Throwable t) {
                        // The outer catch rethrows every Throwable unchanged but unchecked,
                        // because execute declares no exceptions.
                        throw sneakyThrow(t);
                }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
                throw (T) t;
        }
}
