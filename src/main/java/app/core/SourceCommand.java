/*
 * Command that runs a script file, a URL, or every '.tcl' file under a directory in the current
 * shell. execute parses the leading '-' options, then either streams a URL, or resolves the name
 * through PathStack and walks a directory with sourceDirectory or runs one file with sourceFile.
 * sourceFile pushes its path on the per-thread PathStack so nested sources resolve relative to the
 * sourcing script. It sets the '-var=value' assignments as shell variables for the run and
 * afterwards restores earlier values and the echo flag.
 */
package app.core;

import arc.shell.Shell;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class SourceCommand implements Command2 {
	public static final SourceCommand instance;
	
	static {
		instance = new SourceCommand();
	}
	
	@Override
	public final void printUsage(final PrintStream out) {
		out.println("Executes an external script, or set of scripts (if fileName is a directory, but only if -recurse has been specified). Usage is 'source ?-url? ?-verbose? ?-onfail=stop|continue? ?-var=value? ?-recurse? fileName'");
	}
	
	@Override
	public final String execute(final Shell state, final String userCmd, final String[] argv, final PrintStream out) {
		try {
			if (argv == null || argv.length <= 0) {
				throw new Exception("Wrong number of arguments. Usage is 'source ?-url? ?-verbose? ?-onfail=stop|continue? ?-var=value? ?-recurse? fileName'");
			}
			boolean isURL = false;
			boolean verbose = false;
			boolean recurse = false;
			// Insertion order keeps the assignments in the order they were given.
			final Map<String, String> assignments = (Map<String, String>)new LinkedHashMap();
			String value = null;
			boolean onFailStop = false;
			int i;
			// Options end at the first argument that is empty or doesn't start with '-'; exactly
			// one argument, the file name, must follow.
			for (i = 0; i < argv.length && argv[i].length() > 0 && argv[i].charAt(0) == '-'; ++i) {
				final String o = argv[i];
				int indexOf;
				String substring;
				String substring2;
				if (o.length() == 1) {
					throw new RuntimeException(String.format("'-' must be followed by the option name for command '%s'.", userCmd));
				}
				if (o.equalsIgnoreCase("-url")) {
					isURL = true;
				} else if (o.equalsIgnoreCase("-verbose")) {
					verbose = true;
				} else if (o.equalsIgnoreCase("-recurse")) {
					recurse = true;
				} else {
					// Other options need the form -name=value with a nonempty value: '-x=' fails
					// because '=' is last (index 2 > length 3 - 2), while '-x=1' gives name 'x'
					// and value '1'.
					if ((indexOf = o.indexOf(61)) < 0 || indexOf > o.length() - 2) {
						throw new Exception("Missing value for variable: expected -opt=value");
					}
					substring = o.substring(1, indexOf);
					substring2 = o.substring(indexOf + 1);
					// 'onfail' only sets whether a failure stops a directory run; it is not stored
					// as a variable.
					if (substring.equalsIgnoreCase("onfail")) {
						if (substring2.equalsIgnoreCase("stop")) {
							onFailStop = true;
						} else if (substring2.equalsIgnoreCase("continue")) {
							onFailStop = false;
						} else {
							throw new Exception("Invalid option '" + substring + "': Usage: '" + "Usage is 'source ?-url? ?-verbose? ?-onfail=stop|continue? ?-var=value? ?-recurse? fileName'" + "'");
						}
					} else {
						assignments.put(substring, substring2);
					}
				}
			}
			// For example, 'source -verbose a b' stops at i = 1 with length 3, so it fails here.
			if (i != argv.length - 1) {
				throw new RuntimeException("Invalid usage: Usage is 'source ?-url? ?-verbose? ?-onfail=stop|continue? ?-var=value? ?-recurse? fileName'");
			}
			value = argv[i];
			// URLs skip the directory check and go straight to sourceFile, which opens them with
			// ResourceIo.openInput.
			if (!isURL) {
				final PathStack stack;
				(stack = PathStack.current()).push(value);
				try {
					final File file;
					if ((file = ResourceIo.toFile(stack.getPath())) == null) {
						throw new Exception("Invalid file protocol in: " + stack.getPath());
					}
					if (file.isDirectory()) {
						if (!recurse) {
							throw new Exception("Cannot source a directory unless '-recurse' has been specified.");
						}
						// The normalized directory becomes the base directory for the recursive
						// run, and the previous one is put back in the finally.
						final String replaceBaseDir = PathStack.current().replaceBaseDir(FileUtils.getNormalizedPath(file));
						try {
							this.sourceDirectory(state, out, file, assignments, verbose, onFailStop);
						} finally {
							PathStack.current().replaceBaseDir(replaceBaseDir);
						}
						return null;
					}
				} finally {
					stack.pop();
				}
			}
			return sourceFile(state, value, isURL, assignments, verbose);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}
	
	/**
	 * Walks depth-first over the entries TclFileFilter accepts, in the order File.listFiles
	 * returns them. Each file is sourced by its absolute path. With b2 set (onfail=stop) the first
	 * failure aborts the walk; otherwise its message is printed and the walk goes on.
	 */
	private String sourceDirectory(final Shell state, final PrintStream out, final File dir, final Map map, final boolean b, final boolean b2) throws IOException {
		final File[] listFiles;
		final File[] array2;
		final File[] array = array2 = (listFiles = dir.listFiles(new TclFileFilter(this)));
		final int length2 = listFiles.length;
		int n = 0;
		while (n < length2) {
			final File file;
			if ((file = array[n]).isDirectory()) {
				this.sourceDirectory(state, out, file, map, b, b2);
			} else {
				try {
					// An absolute path counts as absolute in PathStack, so it isn't re-resolved
					// against the path below it.
					sourceFile(state, file.getAbsolutePath(), false, map, b);
				} catch (Throwable t) {
					if (b2) {
						throw t;
					}
					out.println(t.getMessage());
				}
			}
			++n;
		}
		return null;
	}
	
	/**
	 * Evaluates one script in the shell and returns what Shell.evalStream returns; b chooses URL
	 * input over a local file, map holds variable overrides, and b2 is the echo setting for this
	 * run.
	 */
	private static String sourceFile(final Shell state, final String path, final boolean b, final Map map, final boolean b2) throws IOException {
		final PathStack stack;
		(stack = PathStack.current()).push(path);
		try {
			final boolean echoEnabled = state.echoEnabled;
			final SeekableInputStream seekableInputStream;
			// The stream is opened from the resolved stack path, while evalStream receives the
			// path as passed in.
			final SeekableInputStream inputStream = seekableInputStream = (b ? ResourceIo.openInput(stack.getPath()) : new FileArcInput(ResourceIo.toFile(stack.getPath())));
			try {
				// Remember existing values of the variables about to be overridden.
				HashMap<String, String> map2 = null;
				// Only existing variables with a non-null value are saved, so an override of an
				// undefined variable is simply unset afterwards.
				if (map != null) {
					for (final String s : (Set<String>)map.keySet()) {
						String s2;
						if (state.variableExists(s)) {
							s2 = state.getVariable(s);
						} else {
							s2 = null;
						}
						if (s2 != null) {
							if (map2 == null) {
								map2 = new HashMap<>();
							}
							map2.put(s, s2);
						}
					}
				}
				state.setVariables(map);
				try {
					final boolean enabled = b2;
					state.echoEnabled = enabled;
					return state.evalStream(path, inputStream, null);
				} finally {
					// Overrides are unset first and saved values then put back, so changes the
					// script made to those names are discarded.
					if (map != null) {
						state.unsetVariables(map.keySet());
						if (map2 != null) {
							for (final Map.Entry<String, String> entry : map2.entrySet()) {
								state.setVariable(entry.getKey(), entry.getValue());
							}
						}
					}
				}
			} finally {
				// Runs whether evaluation succeeded or failed, closing the stream and restoring
				// the echo flag read before the run.
				inputStream.close();
				final boolean enabled2 = echoEnabled;
				state.echoEnabled = enabled2;
			}
		} finally {
			// Pairs with the push above so the stack is left as the caller had it.
			stack.pop();
		}
	}
	
	// Rethrows a checked exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(final Throwable thrown) throws T {
		throw (T) thrown;
	}
}
