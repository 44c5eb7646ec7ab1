/*
 * Implements the asset-io-perf shell command: it parses its options, optionally clears the
 * namespace, then runs timed write and/or read benchmarks through the injected runner and prints
 * their reports. The same option set serves both usage printing and parsing. Store resolution for
 * clustering happens before any writes. In write+read mode the write pass finishes before the read
 * pass starts, so reads see the newly created assets.
 */
package app.core;

import arc.shell.Shell;
import arc.utils.CommandLineArguments;

import java.io.PrintStream;

public final class AssetIoPerfCommand implements Command2 {

	/**
	 * Executes each task object built here; every task passed to it implements PingOperation.
	 */
	private final PingOperationRunner runner;

	public AssetIoPerfCommand(PingOperationRunner opRunner) {
		this.runner = opRunner;
	}

	/**
	 * Built fresh on every call, so each parse starts from a new option set; exactly two
	 * positional arguments are accepted, namespace then size.
	 */
	private static CommandLineArguments buildOptions() {
		CommandLineArguments cmdOpts = new CommandLineArguments();
		cmdOpts.description =
				"Performs I/O performance tests creating assets from this client to the server.";
		cmdOpts.addSwitch("reset",
				"Remove all existing assets from the namespace before creating new ones.");
		cmdOpts.addSwitch("cluster",
				"If set, then use the cluster when writing." +
				" By default, will only send to the controller." +
				" If set, then you must specify either 'store' or 'namespace' " +
				"('store-policy' will not trigger clustering).");
		// Only these three values are offered; execute compares them case-insensitively.
		cmdOpts.addOptionWithFlag(
			"mode",
			new EnumType(new String[] { "read", "write", "write+read" }),
			"The I/O mode to use." +
					" 'read' will read all the existing assets," +
					" 'write' will create new ones without reading," +
					" 'write+read' will create all then read all.", true);
		cmdOpts.addOptionWithFlag("store", StringType.defaultInstance,
				"The data store to use." +
						" If not specified, default to the namespace store." +
						" Do not specify both 'store' and 'store-policy'.", false);
		cmdOpts.addOptionWithFlag("store-policy", StringType.defaultInstance,
				"The data store policy to use." +
						" If not specified, default to the namespace store." +
						" Do not specify both 'store' and 'store-policy'.", false);
		// nb is a count per worker thread, not a total: with nb 5 and nbt 4, four writers each
		// create 5 assets, 20 in all.
		cmdOpts.addOptionWithFlag("nb", LongType.positive,
				"Number to create. defaults to 1.", false);
		cmdOpts.addOptionWithFlag("nbt", IntegerType.positive,
				"Number of threads. Defaults to 1.", false);
		cmdOpts.addOptionWithFlag("gen-csum", BooleanType.INSTANCE,
				"Generate checksums for the assets. Defaults to true.", false);
		cmdOpts.addArgument("namespace",
				"The namespace in which to create the assets.");
		cmdOpts.addArgument("size",
				"Size of asset content to create" +
						" (may be expressed as <size><unit>," +
						" where <unit> is one of [B,KB,MB,GB,TB,EB]).");
		cmdOpts.setArgumentRange(2, 2);
		return cmdOpts;
	}


	@Override
	public final void printUsage(PrintStream out) {
		CommandLineArguments cmdOpts = buildOptions();
		cmdOpts.printUsage("asset-io-perf", out);
	}


	@Override
	public final String execute(Shell sh, String cmd, String[] argv, PrintStream out) {
		try {
			CommandLineArguments cmdOpts = buildOptions();

			String store = null;
			String storePolicy = null;
			String mode = null;
			String namespace = null;
			int threads = 0;
			int nb = 0;

			boolean genCSum = false;
			long sz = 0L;
			String store_id = null;

			cmdOpts.parse(argv);
			mode = (String) cmdOpts.getOptionOrDefault("mode", null);
			store = (String) cmdOpts.getOptionOrDefault("store", null);
			storePolicy = (String) cmdOpts.getOptionOrDefault("store-policy", null);
			// Setting both is rejected before any server call, since each write request would
			// otherwise carry both parameters.
			if (StringJoiner.isNotEmpty(store) &&
					StringJoiner.isNotEmpty(storePolicy))
				throw new Exception(
						"Specify one of 'store' or 'store-policy' but not both.");
			nb = cmdOpts.getIntegerOption("nb", Integer.valueOf(1)).intValue();
			threads =
					cmdOpts.getIntegerOption("nbt", Integer.valueOf(1)).intValue();
			genCSum =
					cmdOpts.getBooleanOption("gen-csum", Boolean.TRUE)
						.booleanValue();
			namespace = cmdOpts.getArgument(0);
			sz = DataSizes.parseSize(cmdOpts.getArgument(1));
			// With cluster set, store_id comes from store if given. For store-policy it stays null
			// and a message is printed. Otherwise it is looked up from the namespace on the
			// server. It becomes WriteBenchmark's last constructor argument.
			if (cmdOpts.isSwitchSet("cluster")) {
				if (store != null) {
					store_id = store;
				}
				else if (storePolicy != null) {
					out.println(
							"Clustering is not enabled 'store-policy' - specify 'namespace' or 'store'");
				}
				else if (namespace != null) {
					store_id = (String) this.runner.run(new LookupStoreTask(
						namespace));
				}
			}
			// Reset runs before either benchmark, so in write+read mode the read pass finds only
			// assets created in this run.
			if (cmdOpts.isSwitchSet("reset")) {
				this.runner.run(new ResetAssetsTask(namespace));
			}
			if (mode.equalsIgnoreCase("write") ||
					mode.equalsIgnoreCase("write+read")) {
				WriteBenchmark wb = new WriteBenchmark(namespace, store,
						storePolicy, nb, sz, genCSum, threads, store_id);
				this.runner.run(wb);
				wb.printReport(out);
			}
			// The read pass requests nb times nbt asset ids from the namespace and splits them
			// among the threads.
			if (mode.equalsIgnoreCase("read") ||
					mode.equalsIgnoreCase("write+read")) {
				ReadBenchmark rb = new ReadBenchmark(namespace, nb, threads);
				this.runner.run(rb);
				rb.printReport(out);
			}
			return null;
		} catch (Throwable t) {
			// Lets checked exceptions from parsing or server calls escape unchanged, although
			// execute declares none.
			throw sneakyThrow(t);
		}
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
		throw (T) t;
	}
}
