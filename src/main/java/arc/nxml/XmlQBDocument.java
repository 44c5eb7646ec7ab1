/*
 * Shell command that shows and changes console logging through LoggingSettings. With no arguments
 * it prints the log path, the enabled flag and, when set, the current base directory. The first
 * argument, in any case, picks disable, enable [dir], directory [dir] or current. Bad user input
 * prints a message and leaves settings unchanged. An unknown attribute throws, and any throwable
 * is rethrown unchecked. Every successful path returns null.
 */
package arc.nxml;

import app.core.Command2;
import app.core.ConsoleController;
import app.core.LoggingSettings;
import arc.shell.Shell;

import java.io.File;
import java.io.PrintStream;

public class XmlQBDocument implements Command2 {

    /**
     * The console controller is accepted but not kept.
     */
    public XmlQBDocument(ConsoleController console) {}

    @Override
    public void printUsage(PrintStream out) {
        out.println("logging: ");
        out.println("\tsynopsis:");
        out.println("\t\tAllows for the configuration of console logging.");
        out.println();
        out.println("\targuments:");
        out.println(
                "\t\t<attribute> <attribute args> [optional] If supplied, sets the attribute. If not supplied displays the current settings.");
        out.println("\n\t\tAttribute options are: ");
        out.println("\t\t\tdirectory <local-directory>\tSets the local directory in which to create log files.");
        out.println(
                "\t\t\tcurrent\tReturns the full path to the log file currently in use.");
        out.println(
                "\t\t\tenable [<local-directory>]\tSets the logging directory and enables logging.");
        out.println(
                "\t\t\tdisable\t\t\t\tDisables console logging.");
    }

    @Override
    public String execute(Shell shell, String command, String[] args,
                          PrintStream out) {
        try {
            // A null or empty argument array shows the summary; the current part appears only when
            // a base directory exists.
            if (args == null || args.length == 0) {
                out.println("logging [directory="
                        + LoggingSettings.getLogPath() + ", enabled="
                        + LoggingSettings.isEnabled() + ((LoggingSettings
                        .getBaseDirectory() != null) ?
                        ", current=" + LoggingSettings.getBaseDirectory()
                                .getPath() :
                        "") + "]");
                return null;
            }
            String arg1 = args[0];
            // Extra arguments after disable or current are ignored.
            if (arg1.equalsIgnoreCase("disable")) {
                LoggingSettings.setEnabled(false);
                return null;
            }
            if (arg1.equalsIgnoreCase("enable")) {
                // Enabling without a new directory needs one that is already set; otherwise
                // nothing changes.
                if (args.length != 2 && LoggingSettings.getLogDirectory() == null) {
                    out.println("  Logging directory has not been set.");
                    return null;
                }
                // A new directory must exist and be a directory, or nothing changes. When it
                // passes, logging is configured there and enabled, and setEnabled then enables
                // logging again in either case.
                if (args.length == 2) {
                    File f;
                    if (!(f = new File(args[1])).exists()
                            || !f.isDirectory()) {
                        out.println(
                                "  <local-directory> must be set an existing directory.");
                        return null;
                    }
                    LoggingSettings.configure(f, true);
                }
                LoggingSettings.setEnabled(true);
                return null;
            }
            if (arg1.equalsIgnoreCase("directory")) {
                final File f;
                // "directory" alone prints the log path. With a path, logging is reconfigured
                // there and keeps its current enabled state.
                if (args.length == 1) {
                    out.println(LoggingSettings.getLogPath());
                    return null;
                }
                if (!(f = new File(args[1])).exists() || !f.isDirectory()) {
                    out.println(
                            "  <local-directory> must be set an existing directory.");
                    return null;
                }
                LoggingSettings.configure(f, LoggingSettings.isEnabled());
                return null;
            }
            if (arg1.equalsIgnoreCase("current")) {
                // Prints nothing when no base directory is set.
                if (LoggingSettings.getBaseDirectory() != null) {
                    out.println(
                            LoggingSettings.getBaseDirectory().getAbsolutePath());
                }
                return null;
            }
            // An unknown attribute such as "logging foo" ends here, and the throw is caught and
            // rethrown just below.
            throw new Exception("Invalid logging attribute");
        } catch (Throwable t) {
            // Passes the original throwable up unchanged rather than wrapping it; the return type
            // only lets this be written as a throw statement.
            throw sneakyThrow(t);
        }
    }

    // Rethrows any throwable, checked or not, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
        // Type erasure makes this cast unchecked at runtime, so any throwable passes through as
        // is.
        throw (T) t;
    }
}
