package app.core;

import arc.shell.Shell;
import arc.utils.TypeCast;
import arc.xml.XmlDocDefnWriter;

import java.io.PrintStream;

/**
 * Shell command "whoami": displays and returns the name of the user (actor) of this session.
 */
public final class WhoamiCommand implements Command2 {

	private ServiceFactory session;

	public WhoamiCommand(ServiceFactory session) {
		this.session = session;
	}

	@Override
	public final void printUsage(PrintStream out) {
		out.println("whoami: ");
		out.println("\tsynopsis:");
		out.println("\t\tDisplays the identity (domain:user) of the user of this session.");
		out.println();
		out.println("\tusage:");
		out.println("\t\twhoami");
	}

	@Override
	public final String execute(Shell sh, String cmd, String[] argv, PrintStream out) throws Throwable {
		if ((argv != null) && (argv.length > 0)) {
			throw new Exception("Invalid usage: expected 'whoami'");
		}
		XmlElement r = this.session.createWithContent((XmlDocDefnWriter) null, "actor.self.describe", null,
				(NamedStream) null, (OutputSink) null, (TypeCast) null);
		String name = r.selectValue("actor/@name");
		out.println(name);
		return name;
	}
}
