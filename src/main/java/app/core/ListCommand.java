package app.core;

import arc.mf.aterm.Vfs;
import arc.shell.Shell;
import arc.utils.TypeCast;
import arc.xml.XmlDocDefnWriter;

import java.io.PrintStream;
import java.util.List;

/**
 * Shell command "ls": lists the namespaces (ending in "/") and then the assets (id and name) of the
 * current namespace/directory, or of the given one.
 */
public final class ListCommand implements Command2 {
	private Vfs vfs;

	public ListCommand(Vfs vfs) {
		this.vfs = vfs;
	}

	@Override
	public final void printUsage(PrintStream out) {
		out.println("ls: ");
		out.println("\tsynopsis:");
		out.println("\t\tLists the namespaces and assets in the current namespace/directory, or in the given one.");
		out.println();
		out.println("\tusage:");
		out.println("\t\tls [<path>]");
		out.println();
		out.println("\targuments:");
		out.println("\t\tpath  [optional] Absolute, or relative path of a namespace.");
	}

	@Override
	public final String execute(Shell shell, String commandName, String[] args, PrintStream out) throws Throwable {
		if ((args != null) && (args.length > 1)) {
			throw new Exception("Invalid usage: expected 'ls [<path>]'");
		}
		String ns = vfs.namespace;
		if ((args != null) && (args.length == 1)) {
			ns = PathUtil.normalize(args[0].startsWith("/") ? args[0] : ns + "/" + args[0], "/", ".", "..");
		}
		StringXmlWriter w = BufferPool.acquire();
		try {
			w.addArgument("namespace", null, ns);
			XmlElement r = call("asset.namespace.list", w);
			for (XmlElement e : list(r, "namespace/namespace")) {
				out.println(e.getValue() + "/");
			}
			w.reset();
			w.addArgument("where", null, "namespace='" + StringJoiner.escapeSingleQuoted(ns) + "'");
			w.addArgument("action", null, "get-meta");
			w.addArgument("size", null, "infinity");
			r = call("asset.query", w);
			for (XmlElement e : list(r, "asset")) {
				out.println(e.selectValue("@id") + "\t" + e.getTextOrDefault("name", ""));
			}
			return null;
		} finally {
			BufferPool.release(w);
		}
	}

	// The selected elements; none when nothing matches.
	private static List<XmlElement> list(XmlElement r, String path) throws Throwable {
		List<XmlElement> l = r.selectNodeList(path);
		return l == null ? List.of() : l;
	}

	private XmlElement call(String service, StringXmlWriter args) {
		return vfs.session.createWithContent((XmlDocDefnWriter) null, service, args.toXmlString(), (NamedStream) null, (OutputSink) null, (TypeCast) null);
	}
}
