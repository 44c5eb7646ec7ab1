/*
 * Implements the cat shell command. It validates an id with an optional -e encoding and fetches
 * that asset with asset.get through the asset service. It then prints the asset's content decoded
 * in the chosen encoding and returns the same text.
 */
package app.core;

import arc.shell.Shell;
import arc.utils.TypeCast;
import arc.xml.XmlDocDefnWriter;

import java.io.PrintStream;

public final class CatCommand implements Command2 {

	private ServiceFactory assetService;

	public CatCommand(ServiceFactory svc) {
		this.assetService = svc;
	}


	@Override
	public final void printUsage(PrintStream out) {
		out.println("cat: ");
		out.println("\tsynopsis:");
		out.println("\t\tDisplays the content of an asset.");
		out.println();
		out.println("\tusage:");
		out.println("\t\tcat [-e <encoding>] <id>");
		out.println();
		out.println("\targuments:");
		out.println("\t\tid        The identifier of an asset.");
		out.println("\t\tencoding  The character set name.");
	}


	@Override
	public final String execute(Shell sh, String cmd, String[] argv, PrintStream out) {
		try {
			// Used when -e is not given.
			String encoding = "UTF-8";
			String id = null;
			// Accepts only one argument (id) or three (-e, encoding, id); any other count, or a
			// three-argument form not starting with -e, fails with the usage message.
			if (argv != null && ((argv.length == 1) || (argv.length == 3))) {
				if (argv.length == 3) {
					if (!argv[0].equals("-e")) {
						throw new Exception(
								"Invalid usage: expected 'cat [-e <encoding>] <id>'");
					}
					encoding = argv[1];
					id = argv[2];
				} else {
					id = argv[0];
				}
			} else {
				throw new Exception(
						"Invalid usage: expected 'cat [-e <encoding>] <id>'");
			}
			// The pooled writer is released in the finally below even when the service call
			// throws.
			StringXmlWriter asset_get_input = BufferPool.acquire();
			try  {
				asset_get_input.addParameter("id", null, id);

				ContentCapture capture = new ContentCapture(out, encoding);

				this.assetService.createWithContent(
						(XmlDocDefnWriter) null,
						"asset.get",
						asset_get_input.toXmlString(),
						(NamedStream) null,
						(OutputSink) capture,
						(TypeCast) null);

				out.println();
				// Null if the capture never received content.
				return capture.content;
			} finally {
				BufferPool.release(asset_get_input);
			}
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
