package arc.shell;

import app.core.Command2;
import app.core.FileUtils;
import app.core.NameValuePair;
import app.core.ShellMarker;
import app.core.Utils;
import arc.utils.Exec;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

/**
 * This class executes a command in the external environment. The following
 * variables can be set: EXEC_PATH - if the path does not specify an asset, and
 * is not an absolute file path, then the variable EXEC_PATH must be set to the
 * directories to search for the executable - paths are separated by ; EXEC_TRANS -
 * can be set to one or more executable path translations separated by ; of the
 * form 'exe=path' EXEC_ENV - can be set to one or more environment variables
 * of the form 'var=value', separated by ;
 * 
 */

public final class ExecCmd implements Command2 {

	/**
	 * Shared instance of this command.
	 */
	public final static ExecCmd INSTANCE = new ExecCmd();

	@Override
	public final void printUsage(PrintStream out) {
		out.println(
				"Executes a command in the external environment. Usage: 'exec ?-asset? ?-wd dir? ?-return [status|output]? ?-env key=value? cmd ?arg ...?'.\n"
						+ "  Will execute the command using a binary/executable/script which is an asset if '-asset' specified.\n"
						+ "  If the path does not specify an asset, and is not an absolute file path, then the variable EXEC_PATH must be set to the directories to search for the executable - paths are separated by ;.\n"
						+ "  The variable 'EXEC_TRANS' can be set to one or more executable path translations separated by ; of the form 'exe=path'.\n"
						+ "  The variable 'EXEC_ENV' can be set to one or more environment variables of the form 'var=value', separated by ;\n"
						+ "  The switch '-wd' is the working directory for the executable.\n"
						+ "  The switch '-env' allows an environment variable of the form 'var=value' to be specified.\n"
						+ "  The switch '-result' indicates whether the status code or the result output should be returned. Defaults to 'status'.");
	}

	private ShellMarker handler = null;

	/**
	 * Execute with the specified command, command arguments and output stream.
	 */
	@Override
	public final String execute(Shell shell, String command, String[] args, PrintStream out) {
		try {
			//--- extract args
			File directory = null;
			String[] environment = null;
			String[] commandAndArgs = null;
			ResultForm resultForm = ResultForm.STATUS;
			if (args == null || args.length == 0)
				throw new Exception("Missing command to execute");

			// Options are only recognised before the first non-option argument. That argument and
			// everything after it form the command line, even if they look like options. Option
			// names match exactly and are case-sensitive.
			boolean processingOptions = false;
			for (int i = 0; i < args.length; i++) {
				String arg = args[i];

				if (processingOptions == false) {
					// determine options
					if (arg.equals("-wd")) {
						// Each option needs a value after it, so an option in last position fails.
						if (i + 1 == args.length)
							throw new Exception("Missing working directory");

						// The directory must exist and must be a directory. Otherwise execution
						// does not start.
						if (!FileUtils.exists(directory = new File(args[i + 1])))
							throw new Exception("Working directory '" + args[i + 1] + "' not found");

						if (!directory.isDirectory())
							throw new Exception("Working directory '" + args[i + 1] + "' is not a directory.");

						i++;
					} else if (arg.equals("-return")) {
						if (i + 1 == args.length)
							throw new Exception("Missing result type. Expected one of [status, output]");
						i++;

						String resultType = args[i];
						if (resultType.equalsIgnoreCase("status")) {
							resultForm = ResultForm.STATUS;
						} else if (resultType.equalsIgnoreCase("output")) {
							resultForm = ResultForm.OUTPUT;
						} else {
							throw new Exception(
									"Invalid result type. Expected one of [status, output], found: " + resultType);
						}
					} else if (arg.equals("-env")) {
						if (i + 1 == args.length)
							throw new Exception("Missing environment variable");

						// Repeated -env options accumulate in the order given.
						environment = Utils.concat(environment, new String[]{args[i + 1]});
						i++;
					} else {
						//--- command to execute
						processingOptions = true;
					}
				}

				if (processingOptions) {
					//--- arguments to execution
					commandAndArgs = new String[args.length - i];
					for (int k = 0; i < args.length; i++, k++) {
						commandAndArgs[k] = args[i];
					}
				}
			}
			NameValuePair[] translations = null;

			//--- determine translations to use
			if (shell.variableExists("EXEC_TRANS")) {
				translations = Exec.parseTranslations(shell.getVariable("EXEC_TRANS"));
			}

			//--- determine environment
			if (shell.variableExists("EXEC_ENV")) {
				String env = shell.getVariable("EXEC_ENV");
				// EXEC_ENV entries are appended after any -env values.
				environment = Utils.concat(environment, Exec.splitList(env));
			}

			PrintStream outStream = out;
			ByteArrayOutputStream arrayOut = null;
			// In output mode the command's output is captured instead of going to the shell's
			// stream.
			if (resultForm == ResultForm.OUTPUT) {
				//redirect stream
				arrayOut = new ByteArrayOutputStream(4096);
				outStream = new PrintStream(arrayOut);
			}

			//--- determine search path
			String[] searchPath = null;
			if (shell.variableExists("EXEC_PATH")) {
				String path = shell.getVariable("EXEC_PATH");
				searchPath = Exec.splitList(path);
			} else {
				//--- search path not set. We assume the command is an absolute path
			}

			//--- execute
			int status = Exec.exec2(outStream, searchPath, translations, commandAndArgs, environment, directory);

			// In status mode a non-zero status is returned as text, not thrown. In output mode a
			// non-zero status throws, and the message includes the captured output.
			if (resultForm == ResultForm.STATUS) {
				return String.valueOf(status);
			} else {
				//--- convert result data to string
				String data = new String(arrayOut.toByteArray(), "UTF-8");
				if (status != 0)
					throw new Exception("Execution failed [status=" + status + "]: " + data);
				return data;
			}
		} catch (Throwable t) {
			// Checked and unchecked failures reach the shell unchanged.
			throw rethrow(t);
		}
	}

	/**
	 * What the command returns: its exit status, or its output.
	 */
	public enum ResultForm {
		STATUS, OUTPUT
	}

	// rethrows a checked exception without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

}
