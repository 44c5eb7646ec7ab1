package app.core;

import arc.shell.Shell;
import arc.shell.ShellSyntax;

import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

/**
 * One instance serves every service command of its ServiceShell; serviceName selects the service
 * that is called.
 */
final class CommandHandler implements Executable {

    // Handle an execution request and delegate this to the service our command
    // uses

    private ServiceShell owner;

    CommandHandler(ServiceShell service) {
        owner = service;
    }

    @Override
    public final String execute(Shell shell, String serviceName, String[] commandLine, PrintStream stream) {
        try {
            String s = null;

            // Parse the command line, builds the arguments

            List arguments = ShellSyntax.parseArgs(commandLine, 0, null);

            // The owner's pipeline is reused on every call, so it is reset first. If parsing
            // yields null, s stays null and the service gets no argument XML.
            if (arguments != null) {
                // Build the XML arguments of the service call.

                owner.pipeline.reset();
                applyArguments(owner.pipeline, arguments);
                s = owner.pipeline.toXmlString();
            }

            // Get inputs, output(s), if any and invoke the service.
            OutputCollection inputs = new OutputCollection();
            // Walks the same argument tree as applyArguments, adding inputs and output sinks in
            // tree order.
            collectInputs(shell, inputs, arguments);

            XmlElement reply = owner.service.createWithList(null, serviceName, s, inputs.records, inputs.sink, null);

            // Print the reply.
            TreePrinter printer = new TreePrinter(stream);
            printer.dump(reply);

            // The reply is printed to the stream and also returned as text.
            return reply.toString();
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * :in and :out are skipped here together with their nested items, so nothing under them
     * reaches the XML.
     */
    private void applyArguments(ElementWriter writer, Collection collection) {
        if (collection == null)
            return;

        // The arguments form a tree. Write an element for each argument other
        // than :in and :out, and recurse into nested arguments.

        for (CommandSpec spec : (Collection<CommandSpec>) collection) {
            if (!spec.name.equals("in") && !spec.name.equals("out")) {
                writer.startElement(spec.name, spec.args, spec.label);
                applyArguments(writer, spec.items);
                writer.endElement();
            }
        }
    }

    private void collectInputs(Shell shell, OutputCollection inputs, Collection collection) {
        if (collection == null)
            return;

        // Walk the same tree and add each :in and :out argument to the
        // collection, recursing into nested arguments.

        for (CommandSpec spec : (Collection<CommandSpec>) collection) {
            if (spec.name.equals("in"))
                inputs.add(ServiceShell.parseInput(shell, spec));

            else {
                if (spec.name.equals("out"))
                    inputs.addSink(ServiceShell.parseOutput(spec));
            }

            // Recursion covers every argument, :in and :out included, so nested inputs and outputs
            // are found at any depth.
            if (spec.items != null)
                collectInputs(shell, inputs, spec.items);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
