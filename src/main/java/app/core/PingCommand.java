package app.core;

import arc.shell.Shell;
import arc.utils.CommandLineArguments;

import java.io.PrintStream;

/**
 * Shell command "ping": times server.ping calls that send data to the server, or receive data from
 * it, and displays and returns the timings as XML.
 */
public final class PingCommand implements Command2 {

	private final PingOperationRunner runner;

	public PingCommand(PingOperationRunner runner) {
		this.runner = runner;
	}

	/**
	 * Options are rebuilt on each call so usage and parsing share one definition.
	 */
	private static CommandLineArguments buildOptions() {
		CommandLineArguments cmdOpts = new CommandLineArguments();
		cmdOpts.description = "Pings the server, sending or receiving data, and reports the time taken.";
		cmdOpts.addOptionWithFlag("size", StringType.defaultInstance,
				"The amount of data to send or receive (may be expressed as <size><unit>, where <unit> is one of [B,KB,MB,GB,TB,EB]). Defaults to 0.", false);
		cmdOpts.addOptionWithFlag("direction", new EnumType(new String[] { "send", "receive" }),
				"Send data to the server, or receive data from it. Defaults to 'send'.", false);
		cmdOpts.addOptionWithFlag("nbt", IntegerType.positive,
				"Number of threads, each with its own connection, sharing the size between them. Only when sending. Defaults to 1.", false);
		cmdOpts.addOptionWithFlag("buffer-size", IntegerType.positive,
				"The socket buffer size in bytes. Defaults to the system's.", false);
		cmdOpts.addOptionWithFlag("repeat", IntegerType.positive,
				"Number of pings, with one thread; their average time is reported too. Defaults to 1.", false);
		cmdOpts.addSwitch("cluster", "If set, then ping as a job of the cluster node that the server chooses.");
		cmdOpts.setArgumentRange(0, 0);
		return cmdOpts;
	}

	@Override
	public final void printUsage(PrintStream out) {
		buildOptions().printUsage("ping", out);
	}

	@Override
	public final String execute(Shell sh, String cmd, String[] argv, PrintStream out) throws Throwable {
		CommandLineArguments cmdOpts = buildOptions();
		cmdOpts.parse(argv == null ? new String[0] : argv);
		String size = cmdOpts.getOptionOrDefault("size", null);
		boolean send = !"receive".equals(cmdOpts.getOptionOrDefault("direction", "send"));
		int threads = cmdOpts.getIntegerOption("nbt", Integer.valueOf(1)).intValue();
		if (!send && threads > 1) {
			throw new Exception("Only one thread can receive: use -nbt 1 with -direction receive");
		}
		PingService2 ping = new PingService2(size == null ? 0L : DataSizes.parseSize(size), send,
				cmdOpts.getIntegerOption("buffer-size", Integer.valueOf(-1)).intValue(), threads,
				cmdOpts.isSwitchSet("cluster"), cmdOpts.getIntegerOption("repeat", Integer.valueOf(1)).intValue());
		XmlElement result = (XmlElement) this.runner.run(ping);
		out.println(result);
		return result.toString();
	}
}
