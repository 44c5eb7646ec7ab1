/*
 * Logs on through the Authenticator, prints the session string it returns and returns it as the
 * command result. The logon uses either a domain, user and password or a token with an optional
 * application. Without a -token option, the first two positional arguments are domain and user.
 * The password is the third argument, or it is read from the console when only two were given.
 * With a token, positional arguments are ignored. @SneakyThrows lets execute throw the plain
 * Exceptions used for input errors without declaring them.
 */
package app.core;

import arc.shell.Shell;
import lombok.SneakyThrows;

import java.io.Console;
import java.io.PrintStream;
import java.util.Arrays;

public final class LogonCommand implements Command2 {

	private Authenticator authenticator;

	public LogonCommand(final Authenticator authenticator) {
		this.authenticator = authenticator;
	}

	@Override
	public void printUsage(final PrintStream out) {
		out.println("logon: ");
		out.println("	synopsis:");
		out.println("		Logs in with the specified credentials, with either:");
		out.println("		  logon <domain> <user> [<password>]");
		out.println("		  logon [-app <app>] -token <token>");
		out.println();

		out.println("	arguments:");
		out.println("		<domain>    Domain for authentication.");
		out.println("		<user>      Username for authentication.");
		out.println("		<password>  Password for the given user.");

		out.println();
		out.println("	arguments:");
		out.println("		<app>       Token application.");
		out.println("		<token>     Token based authentication.");
	}

	@Override
	@SneakyThrows
	public String execute(final Shell shell, final String commandName, final String[] args, final PrintStream out) {
		// Parse command.
		final CommandParser parser = new CommandParser(commandName, 0, 3, ReadBuffer.listOf(new String[] { "app", "token" }));
		final CommandArgs commandInfo = parser.parse(args);

		// Parse logon parameters.
		String domain = null;
		String user = null;
		String password = null;
		String app = null;
		final String token = commandInfo.option("token");
		if (token == null) {
			// With no token, a count of 0 or 1 fails, because both domain and user are needed.
			if (commandInfo.count() >= 2) {
				domain = commandInfo.args[0];
				user = commandInfo.args[1];
			} else
				throw new Exception("Must specify domain and user");
			if (commandInfo.count() == 2) {
				final Console console = System.console();
				if (console == null)
					throw new Exception("No password supplied and cannot access console");
				// The prompt is passed as the argument to a %s format, so it is printed literally.
				// A null result means the console reached end of input.
				final char[] pwd = console.readPassword("%s", "Password: ");
				if (pwd == null)
					throw new Exception("No password supplied");
				password = new String(pwd);
				// The char array is blanked with spaces once its content is copied into the
				// String.
				Arrays.fill(pwd, ' ');
			} else
				password = commandInfo.args[2];
		}
		else
			app = commandInfo.option("app");

		// Logon ...
		final String session;
		// The token option alone decides the path; app may be null when -app was not given and is
		// passed on as is.
		if (token == null)
			session = this.authenticator.logon(domain, user, password);
		else
			session = this.authenticator.logonWithToken(app, token);

		// Print session.
		out.println(session);

		return session;
	}
}
