/*
 * Turns the arguments of a "download" shell command into a configured export and runs it.
 * parseArgs reads the option tokens up to the destination directory and checks how they combine.
 * It then builds a Profile, either loaded from a local profile file or made from a default filter,
 * and a selector: an AssetCursor for a namespace-only export that keeps empty namespaces,
 * otherwise an AssetQuery. Both go into an ObjectRefFetcher together with an ExportOptions2.
 * execute hands any receiver source to the injected PingOperationRunner first, then runs the
 * fetcher and prints a test or live summary.
 */
package app.core;

import arc.export.matching.ObjectRefCompiler;
import arc.file.matching.ConstructMetadata.ConstructMetadataException;
import arc.file.matching.FileSystemCompiler.ExTerminated;
import arc.mf.client.util.CsumMismatchException;
import arc.shell.Shell;
import arc.xml.XmlDoc.ExInvalidPathSyntax;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;

/**
 * Shell command that exports the assets selected by a query, a namespace or a local profile
 * to a local directory.
 */
public final class DownloadCommand implements Command2 {

	/**
	 * Runner given at construction; each execute call uses it both for the receiver source and for
	 * the main fetcher run.
	 */
	private final PingOperationRunner exporter;

	public DownloadCommand(PingOperationRunner exporter) {
		this.exporter = exporter;
	}

	@Override
	public final void printUsage(PrintStream stream) {
		// Help text only; parseArgs decides what is accepted, so option names printed here must
		// stay in step with the branches there.
		stream.println("download: ");
		stream.println("\tsynopsis:");
		stream.println("\t\tExports one or more assets using a specified profile.");
		stream.println();
		stream.println("\tusage:");
		stream.println("\t\tdownload [<args>] < file> [<create-args>]");
		stream.println();
		stream.println("\targuments:");
		stream.println("\t\t-lp <local profile>\n\t\t\t[optional] A local profile (ecp) containing a specification for the export.");
		stream.println("\t\t-mode [test|live]\n\t\t\t[optional] Is this a test or a live export? Test export can be used to check whether a profile is correct. Defaults to 'live'.");
		stream.println("\t\t-ncsr <nb>\n\t\t\t[optional] The number of concurrent server requests. A number in the range [1,infinity].\n\t\t\tDefaults to 1. Concurrent requests can increase performance as data is downloaded parallel to request processing.");
		stream.println("\t\t-where <query>\n\t\t\t[optional] Query that will return the assets for export/download. Any query conforming to AQL is valid. Must be specified if 'namespace' argument is omitted.");
		stream.println("\t\t-namespace <namespace>\n\t\t\t[optional] The asset namespace to export. Must be specified if 'where' argument is omitted");
		stream.println("\t\t-onerror [abort|continue]\n\t\t\t[optional] If there is an export error, what should happen? Defaults to 'abort'.");
		stream.println(
				"\t\t-onlocalerror [abort|continue]\n\t\t\t[optional] If there is an error accessing or opening a local file (e.g. permissions, etc), what should happen? Defaults to 'abort'.");
		stream.println(
				"\t\t-task-name <task name>\n\t\t\t[optional] Specifies the custom name for the task that monitors the progress of the export. User may track the progress of the task by using server.task.named.describe :name <task name>.");
		stream.println(
				"\t\t-task-remove-after <hours>\n\t\t\t[optional] Used to specify how many hours after the export is complete do we want the monitoring task to be removed from the system. Defaults to '0' hours, i.e. now.");
		stream.println(
				"\t\t-task-batch-size <batch size>\n\t\t\t[optional] When used task that monitors the progress of the export will update the progress after 'task-batch-size' of work units were completed. Defaults to '100' work units.");
		stream.println(
				"\t\t-task-count-assets <true|false>\n\t\t\t[optional] Specifies if the assets should be counted before the export begins. This is used by task that tracks the progress of the export so that it can know total number of work units (file transfers). Defaults to 'false'.");
		stream.println(
				"\t\t-task-report-bytes <true|false>\n\t\t\t[optional] Specifies if the task should include bytes transferred as well when updating progress, not just assets transferred. If set to true, bytes transferred will be reported once every second. Defaults to 'false'.");
		stream.println(
				"\t\t-verbose [true|false]\n\t\t\t[optional] If set to true, will display those files being consumed. Defaults to false.");
		stream.println(
				"\t\t-export-empty-namespaces [true|false]\n\t\t\t[optional] Specifies whether or not to export empty namespaces. If set to true, folders will be created for empty namespaces. This only works in conjunction with -namespace argument. It will be ignored if either of -lp or -where arguments are provided. Defaults to false.");
		stream.println(
				"\t\t-folder-layout [none|collection]\n\t\t\t[optional] Specifies the folder layout for exported files. Ignored if '-lp' provided. Defaults to 'collection'.");
		stream.println(
				"\t\t-filename-collisions [skip|rename|overwrite]\n\t\t\t[optional] Specifies how to handle filename collisions. Ignored if '-lp' provided. Defaults to 'rename'.");
		stream.println(
				"\t\t-ns-parent-number\n\t\t\t[optional] When folder layout is set to 'collection' this argument specifies the number of collection parents to include. Defaults to infinity, i.e. all parents.");
	}

	/**
	 * Reads tokens left to right, and each option takes the next token as its value. Any missing
	 * or bad value throws a plain Exception whose message names the option, so nothing is built
	 * from a partial argument list.
	 */
	private static ObjectRefFetcher parseArgs(String[] args) throws Throwable {
		File lp = null;
		File destination = null;
		String namespace = null;
		String query = null;
		// number of concurrent server requests - must be >= 1
		int ncsr = 2;
		// True means abort: "-onerror abort" sets it true and "continue" sets it false;
		// onlocalerror below follows the same rule.
		boolean onerror = true;
		boolean onlocalerror = true;
		// True means a test run; execute later reads this back through the fetcher's inline flag.
		boolean mode = false;
		boolean verbose = false;
		/*
		 * task auguments
		 */
		String tname = null;
		int trem = 0;
		boolean tcount = false;
		boolean bytes = false;
		int tbsize = 100;

		// 1 = none, 2 = collection
		int fLayout = 2;
		// 0 = skip, 1 = rename, 2 = overwrite
		int collisions = 1;
		// Integer.MAX_VALUE is the "infinity" default (all parents); the check after the loop
		// tells the default apart from an explicit positive count by this value.
		int nsParents = Integer.MAX_VALUE;
		boolean exportEmptyNS = false;

		// With null args the loop is skipped and the "where or namespace" check below throws.
		if (args != null) {
			for (int i = 0; i < args.length; i++) {
				String arg;

				arg = args[i];

				// The first token without a leading '-' is the destination and ends parsing. For
				// "-where x out extra" the destination is "out" and "extra" is never read.
				if (arg.charAt(0) != '-') {
					destination = new File(arg);
					break;
				} else if (arg.equalsIgnoreCase("-lp")) {
					// Moves past the option name to its value; the bounds check gives a readable
					// message when the value is missing at the end of the line.
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-lp' requires the local profile file to be specified");
					}
					lp = new File(args[i]);
				} else if (arg.equalsIgnoreCase("-namespace")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-namespace' requires the namespace to be specified");
					}
					namespace = args[i];
				} else if (arg.equalsIgnoreCase("-mode")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-mode' requires the mode to be specified");
					}
					String m = args[i];
					// Option names are matched ignoring case, but mode values are matched exactly,
					// so "Test" is rejected; -onerror and -onlocalerror values ignore case.
					if (m.equals("test")) {
						mode = true;
					} else if (m.equals("live")) {
						mode = false;
					} else {
						throw new Exception("Argument '-mode' must specify test or live, found: " + m);
					}
				} else if (arg.equalsIgnoreCase("-verbose")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-verbose' requires true or false to be specified");
					}
					String m = args[i];
					if (m.equals("true")) {
						verbose = true;
					} else if (m.equals("false")) {
						verbose = false;
					} else {
						throw new Exception("Argument '-verbose' must specify true or false, found: " + m);
					}
				} else if (arg.equalsIgnoreCase("-ncsr")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-ncsr' requires the number to be specified");
					}
					String num = args[i];
					try {
						// Any failure from the parser becomes one message that quotes the raw
						// text.
						ncsr = IntegerType.parseValue(num);
					} catch (Throwable t) {
						throw new Exception("Argument for '-ncsr' must be an integer. Found: " + num);
					}
					// Zero and negative counts are rejected, so the compiler always gets at least
					// one concurrent request.
					if (ncsr <= 0) {
						throw new Exception("Argument for '-ncsr' must be an integer in the range [1,infinity]. Found: " + num);
					}
				} else if (arg.equalsIgnoreCase("-onerror")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-onerror' requires the action to be specified.");
					}
					String a = args[i];
					if (a.equalsIgnoreCase("abort")) {
						onerror = true;
					} else if (a.equalsIgnoreCase("continue")) {
						onerror = false;
					} else {
						throw new Exception("Argument for '-onerror' must be one of [abort,continue]. Found: " + a);
					}
				} else if (arg.equalsIgnoreCase("-onlocalerror")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-onlocalerror' requires the action to be specified.");
					}
					String a = args[i];
					if (a.equalsIgnoreCase("abort")) {
						onlocalerror = true;
					} else if (a.equalsIgnoreCase("continue")) {
						onlocalerror = false;
					} else {
						throw new Exception("Argument for '-onlocalerror' must be one of [abort,continue]. Found: " + a);
					}
				} else if (arg.equalsIgnoreCase("-task-name")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-task-name' requires value for the task name");
					}
					tname = args[i];
				} else if (arg.equalsIgnoreCase("-task-remove-after")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-task-remove-after' requires time in hours");
					}
					try {
						trem = Integer.parseInt(args[i]);
					} catch (Throwable t) {
						throw new Exception("Argument '-task-remove-after' has invalid value. Expected integer in the range [0..], found: " + args[i]);
					}
					// Integer.parseInt accepts a sign, so "-2" parses and is caught here; 0 is
					// allowed.
					if (trem < 0) {
						throw new Exception("Argument '-task-removeAfter' has invalid value. Expected integer in the range [0..], found: " + args[i]);
					}
				} else if (arg.equalsIgnoreCase("-task-batch-size")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-task-batch-size' requires an integer number to be specified");
					}
					try {
						tbsize = Integer.parseInt(args[i]);
					} catch (Throwable t) {
						throw new Exception("Argument -task-batch-size has invalid value. Expected integer in the range [0..], found: " + args[i]);
					}
					// A batch size of 0 passes this check; only negatives are refused.
					if (tbsize < 0) {
						throw new Exception("Argument -task-batch-size has invalid value. Expected integer in the range [0..], found: " + args[i]);
					}
				} else if (arg.equalsIgnoreCase("-task-count-assets")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-task-count-assets' requires true or false to be specified");
					}
					String m = args[i];
					if (m.equals("true")) {
						tcount = true;
					} else if (m.equals("false")) {
						tcount = false;
					} else {
						throw new Exception("Argument '-task-count-assets' must specify true or false, found: " + m);
					}
				} else if (arg.equalsIgnoreCase("-task-report-bytes")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-task-report-bytes' requires true or false to be specified");
					}
					String m = args[i];
					if (m.equals("true")) {
						bytes = true;
					} else if (m.equals("false")) {
						bytes = false;
					} else {
						throw new Exception("Argument '-task-report-bytes' must specify true or false, found: " + m);
					}
				} else if (arg.equalsIgnoreCase("-export-empty-namespaces")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-export-empty-namespaces' requires a boolean value to be specified");
					}
					exportEmptyNS = BooleanType.parseBooleanStrict(args[i]);
				} else if (arg.equalsIgnoreCase("-where")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-where' requires the query to be specified");
					}
					query = args[i];
				} else if (arg.equalsIgnoreCase("-folder-layout")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-folder-layout' requires the 'none' or 'collection' to be specified");
					}
					String m = args[i];
					if (StringJoiner.equalsNullSafe(m, "none")) {
						fLayout = 1;
					} else if (StringJoiner.equalsNullSafe(m, "collection")) {
						fLayout = 2;
					} else {
						throw new Exception("Argument '-folder-layout' has invalid value. Expected 'none' or 'collection', found: " + m);
					}
				} else if (arg.equalsIgnoreCase("-filename-collisions")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-filename-collisions' requires the 'skip', 'rename' or 'overwrite' to be specified");
					}
					String m = args[i];
					if (StringJoiner.equalsNullSafe(m, "skip")) {
						collisions = 0;
					} else if (StringJoiner.equalsNullSafe(m, "rename")) {
						collisions = 1;
					} else if (StringJoiner.equalsNullSafe(m, "overwrite")) {
						collisions = 2;
					} else {
						throw new Exception("Argument '-filename-collisions' has invalid value. Expected 'skip', 'rename' or 'overwrite', found: " + m);
					}
				} else if (arg.equalsIgnoreCase("-ns-parent-number")) {
					i++;
					if (i >= args.length) {
						throw new Exception("Argument '-ns-parent-number' requires an integer number to be specified");
					}
					try {
						nsParents = Integer.parseInt(args[i]);
					} catch (Throwable t) {
						throw new Exception("Argument -ns-parent-number has invalid value. Expected integer in the range [0..], found: " + args[i]);
					}
					// 0 is accepted here, but without a namespace only 0 or the default survive
					// the later check.
					if (nsParents < 0) {
						throw new Exception("Argument -ns-parent-number has invalid value. Expected integer in the range [0..], found: " + args[i]);
					}
				} else {
					throw new Exception("Invalid argument '" + arg + "'");
				}
			}
		}

		// Decides three things below: how the query is built, whether the empty-namespace cursor
		// can be used, and whether the expression gets a label.
		boolean nsProvided = false;
		if (StringJoiner.isNotEmpty(namespace)) {
			nsProvided = true;
		}

		// At least one way of choosing assets is needed; a namespace and a where clause together
		// are allowed and are ANDed below.
		if (!nsProvided && StringJoiner.isEmpty(query)) {
			throw new Exception("Either 'where' or 'namespace' (or both) must be specified");
		}
		if (destination == null) {
			throw new Exception("Missing mandatory file or directory argument");
		}
		// Only the local profile must already exist; a missing destination is accepted, and an
		// existing path is rejected only when it is a plain file.
		if (lp != null) {
			if (!lp.exists()) {
				throw new Exception("Local profile not found: " + lp);
			}
		}
		if (destination.exists()) {
			if (destination.isFile()) {
				throw new Exception("Download destination must be directory: " + destination);
			}
		}
		if (!nsProvided) {
			// Query-only selection allows no partial parent count. For example, 3 throws here,
			// while 0 and the MAX_VALUE default pass.
			if (nsParents > 0 && nsParents < Integer.MAX_VALUE) {
				throw new Exception("Unacceptable value for ns-parent-number attribute. For query only filtering, acceptable values are either 0 or Infinity (default)");
			}
		}

		Profile profile = null;
		// The parsed folder layout, parent count and collision mode reach the profile only in the
		// else branch, so with -lp they are parsed but have no effect.
		if (lp != null) {
			profile = Profile.load(lp);
		} else {
			TrueCondition filter = new TrueCondition(null);
			filter.setEnabled(Boolean.TRUE);
			// With layout 'none' (1) no folder layout is set on the filter; 'collection' builds it
			// from the layout code and the parent count.
			if (fLayout == 2) {
				filter.setFolderLayout(new ProtocolVersion(fLayout, nsParents));
			}
			filter.setNameCollisions(collisions);
			profile = new Profile("all", null, filter);
		}

		EntryCursor selector = null;
		EvalContext2 expression = null;
		// The cursor path needs all four conditions: a namespace, no where clause, no local
		// profile and -export-empty-namespaces true. Any other mix takes the query path.
		if (nsProvided && StringJoiner.isEmpty(query) && lp == null && exportEmptyNS) {
			// Use the namespace's last path component as the expression
			String[] p = namespace.split("/");
			// The last path part becomes the expression, while the full namespace goes in key. For
			// "a/b/c" the expression is "c" and key is "a/b/c".
			expression = new EvalContext2(p[p.length - 1], true);
			expression.key = namespace;

			selector = new AssetCursor(expression);
		} else {
			if (nsProvided) {
				// Quotes in the namespace are escaped before it goes into the literal. Given
				// namespace "proj" and where "type='x'", this gives "((namespace>='proj') and
				// (type='x'))". The where text is inserted unescaped, so it must be a valid query
				// on its own.
				String nsQuery = new StringBuilder().append("namespace>='").append(StringJoiner.escapeSingleQuoted(namespace)).append("'").toString();

				if (StringJoiner.isNotEmpty(query)) {
					nsQuery = new StringBuilder().append("((").append(nsQuery).append(") and (").append(query).append("))").toString();
				}
				query = nsQuery;
			}
			// Reaching here with the flag set means a query, a profile or no namespace was given,
			// so the flag is dropped with a warning instead of an error.
			if (exportEmptyNS) {
				System.out.println("WARNING: -export-empty-namespaces was ignored since it is not applicable if a query or profile is specified.");
			}

			expression = new EvalContext2(query);
			selector = new AssetQuery(expression);
		}

		// Done after both branches so the label is the full namespace whichever selector was
		// built.
		if (nsProvided) {
			expression.label = namespace;
		}

		// The concurrency count goes to the compiler together with the expression and the profile
		// built above.
		ObjectRefCompiler ender = new ObjectRefCompiler(expression, profile, ncsr);
		ExportOptions2 options = new ExportOptions2();
		// Parsed values are copied into fields whose names differ from the options, e.g. onerror
		// goes to includeContent and the count-assets flag to hasDate; keep these pairings when
		// adding options.
		options.includeContent = onerror;
		options.flag = onlocalerror;
		options.name = tname;
		options.removeAfter = trem;
		options.batchSize = tbsize;
		options.hasDate = tcount;
		options.file = destination;
		options.countUnits = bytes;

		ObjectRefFetcher r = new ObjectRefFetcher(ender, options, selector);
		// inline carries the test/live mode into execute; useLock takes the verbose flag, with
		// output to System.out.
		r.inline = mode;
		r.useLock = verbose;
		r.lockLog = System.out;

		return r;
	}

	@Override
	public final String execute(Shell shell, String name, String[] args, PrintStream stdout)
			throws ConstructMetadataException, ExTerminated, CsumMismatchException, ExInvalidPathSyntax, ExNoRootNode, ExSyntaxError, ExInvalid, IOException,
			InterruptedException {
		ObjectRefFetcher r;
		try {
			// Parse failures, checked ones included, pass through unchanged, so the shell sees the
			// message that names the bad option.
			r = parseArgs(args);
		} catch (Throwable t) {
			throw sneakyThrow(t);
		}

		// The receiver source is passed to the runner overload that matches its concrete type
		// before the main run; an EntryCursor of any other type is skipped without notice.
		if (r.receiverSource != null) {
			EntryCursor source = r.receiverSource;
			if (source instanceof AssetQuery) {
				exporter.run((AssetQuery) source);
			} else if (source instanceof AssetCursor) {
				exporter.run((AssetCursor) source);
			}
		}

		// The main run returns the count reported under both modes; it is joined into the text as
		// is.
		Object total = exporter.run(r);
		// True only for "-mode test", so a test run prints just the count it would download.
		if (r.inline) {
			stdout.println("test: will download " + total + " asset(s)");
		} else {
			stdout.println("live:\tdownloaded\t" + total + " asset(s)\n\t\tskipped\t\t" + r.successCount.get() + " asset(s)\n\t\tignored\t\t" + r.startCount.get()
					+ " asset(s)\n");
		}

		return null;
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased at runtime, so any Throwable, checked or not, leaves this
		// method. The RuntimeException return type lets callers write "throw sneakyThrow(t)" so
		// the compiler treats the branch as ending.
		throw (T) thrown;
	}
}
