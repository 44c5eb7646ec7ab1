package app.core;

import arc.shell.Shell;
import arc.utils.TypeCast;
import arc.xml.XmlDocDefnWriter;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;

/**
 * Shell command "aopen": saves the content of an asset to a file of the asset's name in a new
 * temporary folder and opens it with the desktop's application for its type. Returns the file.
 */
public final class OpenAssetCommand implements Command2 {

	private ServiceFactory assetService;

	public OpenAssetCommand(ServiceFactory svc) {
		this.assetService = svc;
	}

	@Override
	public final void printUsage(PrintStream out) {
		out.println("aopen: ");
		out.println("\tsynopsis:");
		out.println("\t\tOpens the content of an asset with the application for its type.");
		out.println();
		out.println("\tusage:");
		out.println("\t\taopen <id>");
		out.println();
		out.println("\targuments:");
		out.println("\t\tid        The identifier of an asset.");
	}

	@Override
	public final String execute(Shell sh, String cmd, String[] argv, PrintStream out) throws Throwable {
		if ((argv == null) || (argv.length != 1)) {
			throw new Exception("Invalid usage: expected 'aopen <id>'");
		}
		File dir = Files.createTempDirectory("aopen").toFile();
		File file = new File(dir, "content");
		XmlElement r;
		StringXmlWriter args = BufferPool.acquire();
		try {
			args.addParameter("id", null, argv[0]);
			r = this.assetService.createWithContent((XmlDocDefnWriter) null, "asset.get", args.toXmlString(),
					(NamedStream) null, new FileOutput(file), (TypeCast) null);
		} finally {
			BufferPool.release(args);
		}
		if (!file.exists()) {
			throw new Exception("The asset " + argv[0] + " has no content");
		}
		// The file takes the asset's name (its last path segment), so that its extension selects the
		// application.
		String name = new File(r.getTextOrDefault("asset/name", "asset-" + argv[0])).getName();
		File named = new File(dir, name);
		if (file.renameTo(named)) {
			file = named;
		}
		out.println(file.getPath());
		try {
			if (!Desktop.isDesktopSupported() || !Desktop.getDesktop().isSupported(Desktop.Action.OPEN)) {
				throw new IOException("no desktop");
			}
			Desktop.getDesktop().open(file);
		} catch (IOException e) {
			out.println("No desktop application opened it (" + e.getMessage() + "): the content is kept in the file above.");
		}
		return file.getPath();
	}
}
