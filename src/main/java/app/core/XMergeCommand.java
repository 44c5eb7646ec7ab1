/*
 * Shell command "xmerge <doc 1> <doc 2> [..<doc N>]". It parses the first document as the base,
 * then parses each later one in argument order and merges its root into the base root. It returns
 * the base document's serialized text. Because each merge acts on the result so far, argument
 * order can change the output. The command uses the same context push and pop, parse-error tagging
 * and unchecked rethrow as the other X commands.
 */
package app.core;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.PrintStream;
import java.io.StringReader;

public final class XMergeCommand implements Command2 {

        public static final XMergeCommand INSTANCE = new XMergeCommand();

        @Override
        public final void printUsage(final PrintStream out) {
                out.println("Combines (merges) the output of two or more XML "
                                + "documents. E.g. 'xmerge <doc 1> <doc 2> [..<doc N>]'");
        }

        @Override
        public final String execute(final Shell shell, final String command,
                        final String[] args, final PrintStream out) {
                try {
                        ExecutionContext.push("function", "xmerge");
                        try {
                                // At least two documents are required; a single document is
                                // rejected rather than returned as is.
                                if (args == null || args.length < 2) {
                                        throw new Exception(
                                                        "Invalid number of arguments. Expected xmerge <doc 1> <doc 2> [..<doc N>]");
                                }
                                // xdoc is reassigned for each document, so a parse error records
                                // the exact text that failed rather than the first document.
                                String xdoc = args[0];
                                final XmlDoc d0 = new XmlDoc();
                                try {
                                        d0.parse(new StringReader(xdoc));
                                } catch (final XmlDoc.ExParseError ex) {
                                        ex.origin = "xmerge";
                                        ex.source = xdoc;
                                        throw ex;
                                }

                                // Merge other documents
                                for (int i = 1; i < args.length; i++) {
                                        xdoc = args[i];
                                        final XmlDoc d1 = new XmlDoc();
                                        try {
                                                // Each document is parsed only when its turn comes.
                                                // A parse error in document N aborts after documents
                                                // 2 to N-1 have been merged into d0, and d0 is then
                                                // discarded.
                                                d1.parse(new StringReader(xdoc));
                                        } catch (final XmlDoc.ExParseError ex) {
                                                ex.origin = "xmerge";
                                                ex.source = xdoc;
                                                throw ex;
                                        }
                                        // Merging always targets d0's root; d1 is dropped after
                                        // each iteration.
                                        d0.root.mergeFrom(d1.root);
                                }

                                // The merged base is returned as text, not the original first
                                // argument.
                                return d0.toString();
                        } catch (final Throwable e) {
                                // The context is dumped while this call's frame is still on the
                                // stack, before finally pops it.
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

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
                throw (T) t;
        }

}
