/*
 * Runs one server service as a shell command and prints its help. Printed help comes from the
 * stored service definition: name, description, argument schema tree, input and output counts,
 * execution mode, required authority and whether it can abort. Execution is handed to a
 * ServiceInvoker built over the given factory. An abort handler is passed on only for services
 * that can be aborted.
 */
package app.core;

import arc.mf.client.ServerClient;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.PrintStream;

public final class ServiceHelpCommand implements HelpableCommand {

    private final ServiceInvoker invoker;
    private final ServiceDefinition definition;

    public ServiceHelpCommand(ServiceFactory factory, ServiceDefinition serviceDefinition) {
        this.invoker = new ServiceInvoker(factory);
        this.definition = serviceDefinition;
    }

    @Override
    public final ServiceDefinition getHelpDefinition() {
        return this.definition;
    }

    @Override
    public final void printUsage(PrintStream printStream) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        // Each section below is printed only when its part of the definition is present.
        ServiceDefinition localServiceDefinition = this.definition;
        printStream.println(new StringBuilder("help: ").append(localServiceDefinition.name).toString());
        printStream.println("\tsynopsis:");
        if (localServiceDefinition.description != null) {
            printStream.println(new StringBuilder("\t\t").append(localServiceDefinition.description).toString());
        }
        if (localServiceDefinition.definition != null) {
            printStream.println();
            printStream.println("\targuments:");
            // The schema tree is printed at indent depth 2, under the "arguments:" heading.
            SchemaPrinter.printTree(localServiceDefinition.definition, printStream, 2);
        }
        // The data arguments section appears when either input or output limits exist, and then
        // both lines are printed.
        if (localServiceDefinition.hasInLimits() || localServiceDefinition.hasOutLimits()) {
            printStream.println();
            printStream.println("\tdata arguments:");
            String labelledIONumbers;
            // Equal bounds print as one number, e.g. min 1 and max 1 gives "1"; otherwise min 0
            // and max 2 gives "0 to 2".
            if (localServiceDefinition.inMin == localServiceDefinition.inMax) {
                StringBuilder sb = new StringBuilder();
                sb.append(String.valueOf(localServiceDefinition.inMin));
                labelledIONumbers = sb.toString();
            } else {
                StringBuilder sb2 = new StringBuilder();
                sb2.append(String.valueOf(localServiceDefinition.inMin)).append(" to ").append(String.valueOf(localServiceDefinition.inMax));
                labelledIONumbers = sb2.toString();
            }
            printStream.println("\t\tinput(s):  " + labelledIONumbers);
            String labelledIONumbers2;
            if (localServiceDefinition.outMin == localServiceDefinition.outMax) {
                StringBuilder sb3 = new StringBuilder();
                sb3.append(String.valueOf(localServiceDefinition.outMin));
                labelledIONumbers2 = sb3.toString();
            } else {
                StringBuilder sb4 = new StringBuilder();
                sb4.append(String.valueOf(localServiceDefinition.outMin)).append(" to ").append(String.valueOf(localServiceDefinition.outMax));
                labelledIONumbers2 = sb4.toString();
            }
            printStream.println("\t\toutput(s): " + labelledIONumbers2);
        }
        // The leading newline puts a blank line between the argument sections and these three
        // always-printed lines.
        printStream.println(new StringBuilder("\n\texecution: ").append(localServiceDefinition.execute).toString());
        printStream.println(new StringBuilder("\tauthority required: ").append(localServiceDefinition.access).toString());
        printStream.println(new StringBuilder("\tcan abort: ").append(localServiceDefinition.canAbort).toString());
    }

    @Override
    public final String execute(Shell serviceShell, String s, String[] stringums, PrintStream printStream) throws ServerClient.ExServer {
        ResultCallback2 asyncHandler = null;
        ServiceDefinition localServiceDefinition = this.definition;
        // Non-abortable services get a null handler, so the request carries no abort hook.
        if (localServiceDefinition.canAbort) {
            asyncHandler = RequestContext.get();
        }
        // No output definition writer is supplied, and the current thread context becomes the
        // status listener.
        return this.invoker.invoke(serviceShell, null, s, stringums, printStream, asyncHandler, ThreadContext.getCurrent());
    }
}
