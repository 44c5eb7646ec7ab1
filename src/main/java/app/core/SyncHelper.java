package app.core;

import arc.streams.StreamCopy;
import arc.utils.CommandLineArguments;
import arc.utils.CommandLineArguments.ExSyntax;

import java.io.File;
import java.io.IOException;

/**
 * The copy tool: copies a file, or a directory tree, and reports how many files and bytes were
 * copied and at what rate.
 */
public final class SyncHelper {

	public static void copy(String[] args) {
		CommandLineArguments cla = new CommandLineArguments();
		cla.addHelpSwitch("help", "Display command help");
		cla.addSwitch("force", "Force (synchronize) each destination file to storage once written.");
		cla.addArgument("src", "The file or directory to copy.");
		cla.addArgument("dst", "The destination. An existing directory receives the source under its own name.");
		try {
			cla.parse(args);
			if (cla.isSwitchSet("help")) {
				cla.printUsage("copy", System.out);
				System.exit(1);
			}
			File src = new File(cla.getArgument(0));
			File dst = new File(cla.getArgument(1));
			if (!src.exists()) {
				throw new ExSyntax("Source not found: " + src);
			}
			if (dst.isDirectory()) {
				dst = new File(dst, src.getName());
			}
			long t0 = TimeUtil.policyTime();
			long[] totals = new long[2];
			copyTree(src, dst, cla.isSwitchSet("force"), totals);
			ElapsedTime t = ElapsedTime.fromMillis(TimeUtil.policyTime() - t0);
			System.out.println("Copied: nb=" + totals[0] + ", bytes=" + totals[1] + " [" + DataSizes.formatBytes(totals[1])
					+ "] in " + t + " at " + DataSizes.formatRate(totals[1], t.toSeconds()));
		} catch (ExSyntax ex) {
			System.out.println(ex.getMessage());
			System.out.println();
			cla.printUsage("copy", System.out);
			System.exit(1);
		} catch (Throwable t) {
			t.printStackTrace();
			System.exit(1);
		}
	}

	/**
	 * totals: the number of files and of bytes copied so far.
	 */
	private static void copyTree(File src, File dst, boolean force, long[] totals) throws IOException {
		if (src.isDirectory()) {
			FileUtils.createDirectories(dst);
			for (File child : FileUtils.listChildren(src)) {
				copyTree(child, new File(dst, child.getName()), force, totals);
			}
		} else {
			StreamCopy.copyFileVerified(src, dst, null, force, null, null);
			totals[0]++;
			totals[1] += src.length();
		}
	}
}
