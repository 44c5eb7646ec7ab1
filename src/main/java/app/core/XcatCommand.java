package app.core;

import arc.shell.Shell;
import arc.utils.TypeCast;
import arc.xml.XmlDoc;
import arc.xml.XmlDocDefnWriter;

import java.io.PrintStream;
import java.io.StringReader;

/**
 * Shell command "xcat": displays the content of an asset as an XML document and returns the
 * document, so that the x* commands can work on it.
 */
public final class XcatCommand implements Command2 {

	private ServiceFactory assetService;

	public XcatCommand(ServiceFactory svc) {
		this.assetService = svc;
	}

	@Override
	public final void printUsage(PrintStream out) {
		out.println("xcat: ");
		out.println("\tsynopsis:");
		out.println("\t\tDisplays the content of an asset as XML, and returns the XML document.");
		out.println();
		out.println("\tusage:");
		out.println("\t\txcat [-e <encoding>] <id>");
		out.println();
		out.println("\targuments:");
		out.println("\t\tid        The identifier of an asset.");
		out.println("\t\tencoding  The character set name. Defaults to UTF-8.");
	}

	@Override
	public final String execute(Shell sh, String cmd, String[] argv, PrintStream out) throws Throwable {
		String encoding = "UTF-8";
		if ((argv == null) || !((argv.length == 1) || (argv.length == 3 && argv[0].equals("-e")))) {
			throw new Exception("Invalid usage: expected 'xcat [-e <encoding>] <id>'");
		}
		if (argv.length == 3) {
			encoding = argv[1];
		}
		GrowableByteArrayOutputStream2 content = new GrowableByteArrayOutputStream2();
		content.charset = encoding;
		StringXmlWriter args = BufferPool.acquire();
		try {
			args.addParameter("id", null, argv[argv.length - 1]);
			this.assetService.createWithContent((XmlDocDefnWriter) null, "asset.get", args.toXmlString(),
					(NamedStream) null, new StreamCopyHandler(content), (TypeCast) null);
		} finally {
			BufferPool.release(args);
		}
		XmlDoc doc = new XmlDoc();
		doc.parse(new StringReader(content.decode()));
		out.println(doc.root);
		return doc.toString();
	}
}
