package app.core;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Displays the full list of commands available in the shell.
 * The {@link HelpCommand} can also be used to display detailed usage information for a specified command.
 */
public final class HelpCommand implements Command2 {

	private CommandRegistry registry;

	public HelpCommand(CommandRegistry registry) {
		this.registry = registry;
	}

	@Override
	public final void printUsage(PrintStream stream) {
		stream.println("help: help");
		stream.println("\tsynopsis:");
		stream.println("\t\tDisplay list of available services or help on a specified service.");
		stream.println();
		stream.println("\targuments:");
		stream.println("\t\t<service> [optional] If a service is specified, displays help on that service.");
	}

	@Override
	public final String execute(Shell shell, String name, String[] args, PrintStream stream) {
		try {
			// A null argument array means plain 'help' and lists every registered command name.
			// Otherwise only args[0] is looked up, and any further arguments are ignored.
			if (args == null) {
				stream.println("available commands:");
				for (String cname : registry.getCommandNames()) {
					stream.println("\t" + cname);
				}
				stream.println();
				stream.println("(use 'help <service>' for help on a specific service)");
			} else {
				UsageProvider c = registry.findCommand(args[0]);

				if (c == null) {
					throw new Exception("no help available for '" + args[0] + "'");
				}
				Command2 command = (Command2) c;

				// find out if the callable is not of a helpable type
				boolean isLocalService = !(c instanceof HelpableCommand);

				if (isLocalService) {
					stream.println("== LOCAL COMMAND ==");
				}
				c.printUsage(stream);

			}
			return "";
		} catch (Throwable t) {
			// Any failure, including the unknown-name exception above, reaches the shell unchanged
			// through sneakyThrow.
			throw sneakyThrow(t);
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
