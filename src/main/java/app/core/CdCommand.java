/*
 * Shell command that changes the namespace held by a shared Vfs, defaulting to the root '/', and
 * returns the namespace Vfs then reports. A static helper resolves a host name to an address,
 * optionally restricted to IPv4 or IPv6.
 */
package app.core;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;
import arc.utils.CommandLineArguments;

import java.io.PrintStream;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

public class CdCommand implements Command2 {
	private Vfs vfs;

	/**
	 * With a null version the address from getByName is used; otherwise all addresses are fetched
	 * and the first whose type matches '4' or '6' is returned. Any other version string matches
	 * nothing and ends in an exception, as does a host with only IPv4 addresses when '6' is asked
	 * for. Failures, including resolution errors, are rethrown unchecked.
	 */
	public static InetAddress resolveAddress(String address, String version) {
		try {
			if (version == null) {
				return InetAddress.getByName(address);
			}

			InetAddress[] addresses = InetAddress.getAllByName(address);
			if ((addresses == null) || (addresses.length == 0)) {
				throw new Exception("Cannot resolve host/address: " + address);
			}

			for (InetAddress check : addresses) {
				if (version.equals("4")) {
					if (check instanceof Inet4Address) {
						return check;
					}
				} else if (version.equals("6")) {
					if (check instanceof Inet6Address) {
						return check;
					}
				}
			}

			throw new Exception("Count not resolve host/address compatible with version: " + version);
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	public static void registerCommand(CommandLineArguments arguments) {
		arguments.printUsage("network.performance.client", System.out);
	}

	public CdCommand(Vfs vfs) {
		this.vfs = vfs;
	}

	@Override
	public void printUsage(PrintStream out) {
		out.println("cd: ");
		out.println("	synopsis:");
		out.println("		Changes current namespace/directory. If no namespace specified, then changes to the root namespace.");
		out.println();
		out.println("	usage:");
		out.println("		cd <path>");
		out.println();
		out.println("	arguments:");
		out.println("		-path  [optional] Absolute, or relative path.");
	}

	@Override
	public String execute(Shell shell, String commandName, String[] args, PrintStream out) {
		try {
			// More than one argument is rejected; the exception escapes unchecked through
			// sneakyThrow.
			if ((args != null) && (args.length > 1)) {
				throw new Exception("Invalid usage: expected 'cd [<path>]'");
			}

			if ((args == null) || (args.length == 0)) {
				vfs.setNamespace("/");
			} else {
				vfs.setNamespace(args[0]);
			}

			return vfs.namespace;
		} catch (Throwable ex) {
			throw sneakyThrow(ex);
		}
	}

	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
