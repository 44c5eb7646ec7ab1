/*
 * Invokes a named service from shell arguments and prints its result. Arguments are parsed into a
 * spec tree. Non-stream specs become an XML argument string, while "in" and "out" specs anywhere
 * in the tree become data streams. The request goes through the service factory, and the result is
 * printed as raw XML or as a tree depending on the mf.result system property.
 */
package app.core;

import arc.mf.client.ServerClient;
import arc.shell.Shell;
import arc.utils.TypeCast;
import arc.xml.XmlDocDefnWriter;

import java.io.PrintStream;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public final class ServiceInvoker {

    private final ServiceFactory server;

    public ServiceInvoker(ServiceFactory server) {
        this.server = server;
    }

    public final String invoke(Shell serviceShell, XmlDocDefnWriter outputDefinition, String s2, String[] stringums, PrintStream printStream, ResultCallback2 asyncHandler, StatusListener listener) throws ServerClient.ExServer {
        // The output mode defaults to "shell" and is checked case-insensitively before any work,
        // so a bad value fails without contacting the server.
        String mode = System.getProperty("mf.result", "shell");
        if (!mode.equalsIgnoreCase("xml") && !mode.equalsIgnoreCase("shell")) {
            throw new RuntimeException("Invalid value for property mf.result='" + mode + "': expected one of [xml,shell]");
        }
        TypeCast context = new TypeCast();
        context.setHandler(asyncHandler);
        // The status listener is registered with the value 1000.
        context.setContext(listener, 1000);
        // A trailing "&" flags the context as finished with column width 24 and is replaced by
        // null in the caller's array, so the argument parser does not see it.
        if (stringums != null && stringums.length > 0) {
            String string = stringums[stringums.length - 1];
            if (string.equals("&")) {
                context.markFinished(true);
                context.setColumnWidth(24);
                stringums[stringums.length - 1] = null;
            }
        }
        StringXmlWriter writer = new StringXmlWriter();
        String s = null;
        List arguments = Shell.parseArgs(stringums);
        // With no parsed arguments the argument XML stays null.
        if (arguments != null) {
            writer.reset();
            addArguments(writer, arguments);
            s = writer.toXmlString();
        }
        OutputCollection streams = new OutputCollection();
        collectArguments(serviceShell, streams, arguments);
        XmlElement outputRoot;
        try {
            outputRoot = this.server.createWithList(outputDefinition, s2, s, streams.records, streams.sink, context);
        } catch (Throwable th) {
            // Streams are closed only on failure, then the original error is rethrown.
            streams.close();
            throw th;
        }
        // Printing happens only when the shell has echo enabled; the return value is produced
        // either way.
        if (serviceShell.echoEnabled && outputRoot != null) {
            if (mode.equalsIgnoreCase("xml")) {
                printStream.println(outputRoot.toXmlString(null, true, null));
            } else if (mode.equalsIgnoreCase("shell")) {
                TreePrinter treePrinter = new TreePrinter(printStream);
                treePrinter.dump(outputRoot);
            }
        }
        if (outputRoot == null) {
            return null;
        }
        return outputRoot.toString();
    }

    /**
     * Writes the spec tree as nested XML elements, each with its name, args and label, recursing
     * into child items. The "in" and "out" specs are skipped together with all their children,
     * because they become data streams instead.
     */
    public static void addArguments(StringXmlWriter writer, Collection collection) {
        if (collection == null) {
            return;
        }
        Iterator it = collection.iterator();
        while (true) {
            while (true) {
                if (!it.hasNext()) {
                    return;
                }
                CommandSpec spec = (CommandSpec) it.next();
                if (spec.name.equals("in") || spec.name.equals("out")) {
                    // Breaking out of the inner loop only skips this spec; the outer loop resumes
                    // iteration.
                    break;
                }
                writer.writeStart(spec.name, spec.args, spec.label);
                addArguments(writer, spec.items);
                writer.endElement();
            }
        }
    }

    /**
     * Walks the whole spec tree depth-first and adds a stream for every "in" or "out" spec,
     * including ones nested inside other stream specs. Input streams are parsed with the shell,
     * output streams without it.
     */
    private static void collectArguments(Shell shell, OutputCollection streams, Collection collection) {
        if (collection == null) {
            return;
        }
        Iterator it = collection.iterator();
        while (true) {
            while (it.hasNext()) {
                CommandSpec spec = (CommandSpec) it.next();
                if (spec.name.equals("in")) {
                    streams.add(ServiceShell.parseInput(shell, spec));
                } else if (spec.name.equals("out")) {
                    streams.add(ServiceShell.parseOutput(spec));
                }
                if (spec.items != null) {
                    collectArguments(shell, streams, spec.items);
                }
            }
            // The outer loop runs once; iteration ends when the iterator is exhausted.
            return;
        }
    }
}
