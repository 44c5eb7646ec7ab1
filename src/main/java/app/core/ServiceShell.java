/*
 * Shell that exposes each service the server reports as a command. The constructor loads services
 * on the connection and registers a shared CommandHandler under each service name. That handler
 * uses the session and the pipeline writer held here, and calls parseInput and parseOutput to turn
 * :in and :out arguments into inputs and sinks. Both parsers resolve relative file: locations
 * against PathStack.current() through resolveFilePath.
 */
package app.core;

import arc.mf.client.ServerClient;
import arc.shell.Shell;
import arc.xml.XmlDoc;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath;

import java.io.PrintStream;
import java.util.Collection;

public final class ServiceShell extends Shell {

    /**
     * Session that CommandHandler calls createWithList on; the constructor sets it to the
     * connection.
     */
    ServerSession2 service;
    /**
     * Shared writer that CommandHandler resets and refills with each command's arguments.
     */
    StringXmlWriter pipeline = new StringXmlWriter();

    public ServiceShell(ServerConnection2 connection, PrintStream stream) throws XmlDoc.ExInvalidPathSyntax, ExSyntaxError, XPath.ExInvalid {
        super(stream);
        service = connection;

        connection.server.loadServices(connection, null, false);

        // Register a shell command for each service.
        CommandHandler commandHandler = new CommandHandler(this);

        for (ServiceDefinition definition : (Collection<ServiceDefinition>) connection.server.getServices2()) {
            // One CommandHandler instance is registered under every service name.
            addCommand(definition.name, commandHandler);
        }

    }

    public static NamedStream parseInput(Shell shell, CommandSpec spec) {
        try {
            // The argument must be an :in argument with a location.
            if (!spec.name.equals("in"))
                throw new Exception("Not an input argument.");
            if (spec.label == null)
                throw new Exception("Missing :in argument");

            // Take the input from a shell variable, or else from the location.
            String location = spec.label;
            String label = null;
            // "variable:/" is ten characters long, so "variable:/foo" reads shell variable foo; if
            // that is null, the full location string is resolved and opened instead.
            if (shell != null && location.startsWith("variable:/"))
                label = shell.getVariable(location.substring(10));

            NamedStream input = label == null ? ServerClient.createInput(resolveFilePath(location)) : new TextContentSource("text/plain", label);

            // Now look for optional parameters.
            String[] args = spec.args;

            if (args != null) {
                // Each qualifier consumes the following element through ++i, so a qualifier in the
                // last position throws ArrayIndexOutOfBoundsException.
                for (int i = 0; i < args.length; i++) {
                    String s = args[i];

                    if (s.equals("type")) {
                        s = args[++i];
                        input.name = s;

                    } else if (s.equals("store")) {
                        s = args[++i];
                        input.description = s;

                    } else if (s.equals("csum")) {

                        // Example: "csum" followed by "123" sets the stream size to 123, while
                        // "0x1F" fails Long.parseLong and raises the message below.
                        s = args[++i];

                        long l;
                        try {
                            l = Long.parseLong(s);

                        } catch (Throwable th) {
                            throw new Exception("Invalid check sum (-csum) " + s + " for input (:in" + ") argument. Must be a decimal number.");
                        }

                        input.stream.size = l;

                    } else {
                        // Any other qualifier is rejected.
                        throw new Exception("Unknown qualifier '-" + s + "' for input (:in" + ") argument. Expected '-type' only.");
                    }
                }
            }

            return input;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Example: "file:data/a.txt" with current path "file:/srv/work" strips the base to "/srv/work"
     * and joins to "/srv/work/data/a.txt", which is normalized and returned with "file:" prefixed.
     * Non-file strings, absolute "file:/" strings, a null current path and a remainder containing
     * a colon come back unchanged.
     */
    private static String resolveFilePath(String str) {
        if (!str.startsWith("file:"))
            return str;
        if (str.startsWith("file:/"))
            return str;
        String path = PathStack.current().getPath();
        if (path == null)
            return str;
        String fileName = str.substring(5);
        int idx = fileName.indexOf(':');
        if (idx != -1)
            return str;
        // Strip the scheme from the base path.
        if (path.startsWith("file:"))
            path = path.substring(5);
        String dir = PathUtil.withTrailingSeparator(path, "/");
        String fullPath = PathUtil.join(dir, fileName, "/");
        fullPath = PathUtil.normalize(fullPath, "/", ".", "..");
        fullPath = PathUtil.removeTrailing(fullPath, "/");
        return "file:" + fullPath;
    }

    public static OutputSink parseOutput(CommandSpec spec) {
        try {
            // The argument must be an :out argument with a location.
            if (!spec.name.equals("out"))
                throw new Exception("Not an output");

            if (spec.label == null)
                throw new Exception("Missing :out argument");

            // Defaults: no decompression, overwrite on, and the readonly qualifier stored as
            // patch.
            boolean decompress = false;
            boolean overwrite = true;
            boolean patch = false;

            // Now look for optional parameters.
            String[] args = spec.args;

            if (args != null) {
                for (int i = 0; i < args.length; i++) {
                    String s = args[i];

                    // Each value goes through BooleanType.parseBooleanStrict, and, as in
                    // parseInput, a trailing qualifier with no value runs past the end of the
                    // array.
                    if (s.equals("decompress"))
                        decompress = BooleanType.parseBooleanStrict(args[++i]);

                    else if (s.equals("overwrite"))
                        overwrite = BooleanType.parseBooleanStrict(args[++i]);

                    else if (s.equals("readonly"))
                        patch = BooleanType.parseBooleanStrict(args[++i]);

                    else
                        throw new Exception("Unknown qualifier '-" + s + "' for output (:in" + ") argument. Expected '-type' only.");
                }
            }

            // overwrite and patch reach only the decompressing output; createOutput gets just the
            // resolved path.
            if (decompress)
                return ServerClient.createDecompressOutput(resolveFilePath(spec.label), overwrite, patch);

            return ServerClient.createOutput(resolveFilePath(spec.label));
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    /**
     * Same unchecked rethrow helper as in ServerConnection2.
     */
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
