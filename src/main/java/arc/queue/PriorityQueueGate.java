/*
 * Shell command that turns 'peer <route> <service> [<args>]' into a service request. It maps the
 * first argument to a route, takes the second as the service name, and hands the rest to a
 * ServiceInvoker. The invoker's result is returned as the command result, and any failure is
 * rethrown unchecked.
 */
package arc.queue;

import app.core.Command2;
import app.core.ServiceFactory;
import app.core.ServiceInvoker;
import arc.shell.Shell;
import arc.xml.XmlDocDefnWriter;

import java.io.PrintStream;

/**
 * This class bridges the shell to a service request.
 * 
 */
public class PriorityQueueGate implements Command2 {

	/**
	 * Built once from the ServiceFactory; every execute call goes through it.
	 */
	private final ServiceInvoker delegate;

	/**
	 * Creates a new instance.
	 */
	public PriorityQueueGate(ServiceFactory sf) {
		this.delegate = new ServiceInvoker(sf);
	}

	@Override
	public void printUsage(PrintStream out) {
		out.println("peer: ");
		out.println("\tsynopsis:");
		out.println("\t\tRequests service execution at a specified peer.");
		out.println();
		out.println("\tusage:");
		out.println("\t\tpeer <route> <service> [<args>]");
		out.println();
		out.println("\targuments:");
		out.println(
				"\t\t<route>   'df' for distributed-first, 'da' or '*' for distributed-all, the unique identifier of the peer, or a qualified route (e.g. 1.2.3)");
		out.println("\t\t<service> The service to execute.");
		out.println("\t\t<args>    [optional] Service arguments.");
	}

	@Override
	public String execute(Shell shell, String command, String[] args, PrintStream out) {
		try {
			if (args == null || args.length < 2)
				throw new Exception("Invalid usage: expected 'peer <route> <service> [<args>]'");

			//--- route
			XmlDocDefnWriter route = null;
			String routePath = args[0];
			// df and da ignore case but '*' must match exactly; any other value, e.g. "1.2.3",
			// becomes the route as given.
			if (routePath.equalsIgnoreCase("df")) {
				//--- distributed-first
				route = new XmlDocDefnWriter(2);
			} else if (routePath.equalsIgnoreCase("da") || routePath.equals("*")) {
				//--- distributed-all
				route = new XmlDocDefnWriter(3);
			} else {
				//--- manual
				route = new XmlDocDefnWriter(routePath);
			}

			//--- service
			String service = args[1];

			//--- service arguments
			String[] serviceArgs = null;
			// With exactly two arguments the service gets null rather than an empty array.
			if (args.length == 2) {
				serviceArgs = null;
			} else {
				// Trailing arguments shift down by two: {"df","svc","x","y"} gives {"x","y"}.
				serviceArgs = new String[args.length - 2];
				for (int i = 2; i < args.length; i++)
					serviceArgs[i - 2] = args[i];
			}

			return this.delegate.invoke(shell, route, service, serviceArgs, out, null, null);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
