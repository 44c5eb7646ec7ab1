package app.core;

import arc.shell.Shell;
import arc.xml.XmlDoc;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.Charset;

public final class XReadCommand implements Command2 {

        public static final XReadCommand INSTANCE = new XReadCommand();

        @Override
        public final void printUsage(final PrintStream out) {
                out.println("Reads XML data from a specified file in UTF-8 encoding, "
                                + "and return the result. E.g. set r [xread < file>]");
        }

        @Override
        public final String execute(final Shell shell, final String command,
                        final String[] args, final PrintStream out) {
                try {
                        // Exactly one argument, the path, is required.
                        if (args == null || args.length != 1) {
                                throw new Exception(
                                                "Invalid number of arguments. Expected 'xread < file path>'");
                        }
                        final String path = args[0];
                        // A relative path is resolved against the process's working directory, as
                        // java.io.File does.
                        final File file = new File(path);
                        final FileInputStream in = new FileInputStream(file);
                        try {
                                final XmlDoc d = new XmlDoc();
                                // The charset is fixed to UTF-8 here rather than taken from the
                                // platform default.
                                d.parse(new InputStreamReader(in, Charset.forName("UTF-8")));
                                // The result is the parsed document's toString, not the raw bytes
                                // of the file.
                                return d.toString();
                        } finally {
                                in.close();
                        }
                } catch (final Throwable t) {
                        // File-not-found and parse errors both leave execute unchecked through
                        // sneakyThrow.
                        throw sneakyThrow(t);
                }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
                throw (T) t;
        }
}
