/*
 * A command-line client that runs one or more server commands in a row, separated by ";" tokens,
 * and ends the process with an exit code for the outcome. Each command is handled in one of three
 * ways: locally (help, version), through its own logon or logoff path, or by runCommand on one
 * session that the first command needing it opens and later commands reuse. Sessions come from the
 * loaded configuration, rebound through a stored session id when there is one, or from console
 * prompts for the address and credentials. connectSession sets the static consoleLogFile, and
 * logTo reads it later, so mirroring output to the log file works only once a configuration has
 * been loaded.
 */
package arc.mf.command;

import app.core.Utils;
import arc.file.matching.ConstructMetadata;
import arc.file.matching.FileSystemCompiler;
import app.core.CommandShell;
import app.core.SessionWrapper;
import app.core.LogonCommand;
import app.core.RemoteServerResolver;
import app.core.ServerSession2;
import arc.mf.aterm.ExInvalidArgument;
import arc.mf.aterm.aterm;
import arc.mf.client.Configuration;
import arc.mf.client.RemoteServer;
import arc.mf.client.ServerClient.ExAuthenticationFailure;
import arc.mf.client.ServerClient.ExServer;
import arc.mf.client.ServerClient.ExSessionInvalid;
import arc.mf.client.util.CsumMismatchException;
import app.core.Credentials;
import arc.network.HostAddress;
import arc.nxml.XmlQBGroup;
import app.core.RefreshCommand;
import app.core.ConnectOptions;
import app.core.ParsedCommand;
import app.core.MultiPrintStream;
import app.core.Command2;
import app.core.CommandRegistry;
import arc.shell.ExUnknownCommand;
import arc.shell.Shell;
import app.core.VersionInfo;
import arc.utils.CommandLineArguments.ExSyntax;
import app.core.StringJoiner;
import arc.xml.XmlDiff;
import arc.xml.XmlDoc;
import arc.xml.XmlDocMaker.ExNoRootNode;
import arc.xml.xpath.ExSyntaxError;
import arc.xml.xpath.XPath.ExInvalid;

import java.io.Console;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Instances hold no fields; everything that outlives one command is the static consoleLogFile or
 * the session passed between executeCommands and runCommand.
 */
public class Execute {

    /**
     * The configuration's console.log.file, if any: the file that also receives the session's
     * output.
     */
    private static String consoleLogFile;

    public static void main(String[] args) {
        // The XSLT transformer factory is set before any XML work so that later JAXP lookups pick
        // the Saxon implementation.
        System.setProperty("javax.xml.transform.TransformerFactory",
                "net.sf.saxon.TransformerFactoryImpl");
        // Archive registration and HostAddress set-up run before any command, because commands may
        // need them.
        aterm.registerArchives();
        HostAddress.initialize();
        // A null command makes args[0] the first command's name; see resolveArgs.
        run(null, args);
    }

    /**
     * Exit codes are 2 for a failed authentication, 3 for an invalid session, 1 for any other
     * throwable (with its stack trace) and 0 once every command has run. The process always exits
     * here, so this method never returns to its caller.
     */
    public static void run(String command, String[] args) {
        Console console = System.console();
        try {
            (new Execute()).executeCommands(command, args);
        } catch (ExAuthenticationFailure e) {
            // Messages go through the console when one is attached, and to standard output when it
            // is not, for example when output is piped.
            if (console == null) {
                System.out.println("error: " + e.getMessage());
            } else {
                console.printf("error: %s\n", e.getMessage());
            }
            System.exit(2);
        } catch (ExSessionInvalid e) {
            if (console == null) {
                System.out.println("error: " + e.getMessage());
            } else {
                console.printf("error: %s\n", e.getMessage());
            }
            System.exit(3);
        } catch (Throwable e) {
            e.printStackTrace();
            System.exit(1);
        }
        System.exit(0);
    }

    /**
     * The aliases exec, execute and service, and a null command, pass the arguments through
     * unchanged; any other command is put in front of them. Example: command "logon" with args
     * ["d","u"] gives ["logon","d","u"].
     */
    private static String[] resolveArgs(String command, String[] args) {
        String[] as;
        if (command == null || command.equals("exec")
                || command.equals("execute") || command.equals("service")) {
            as = args;
        } else {
            // A named command with no arguments array at all is rejected, because prepend would
            // have nothing to prepend to.
            if (args == null) {
                throw new ExInvalidArgument(
                        "Missing command: usage: Execute <command> [command args]");
            }
            as = Utils.prepend(command, args);
        }
        // An empty result can only come from the pass-through branch, with an empty args array.
        if (as.length <= 0) {
            throw new ExInvalidArgument(
                    "Execute expects the name of the command followed by any command arguments, if required");
        }
        return as;
    }

    private void executeCommands(String command, String[] args)
            throws ConstructMetadata.ConstructMetadataException,
            FileSystemCompiler.ExTerminated, ExServer,
            CsumMismatchException, ExSyntax,
            XmlDoc.ExInvalidPathSyntax, ExNoRootNode, ExSyntaxError,
            ExInvalid, IOException,
            InterruptedException, NoSuchAlgorithmException,
            CertificateEncodingException, CertificateParsingException, Throwable {

        // From here on, args[0] is always the first command name.
        args = resolveArgs(command, args);

        // Batch runs never prompt through RemoteServer and skip precondition checks; help, source
        // and the interactive shell switch the checks back on.
        RemoteServer.setInteractive(false);
        RemoteServer.setCheckPreconditions(false);

        // cc, token and tokenApp live across the loop: once a segment sets a token, it applies to
        // every later segment, but it only matters while cc is still null and a connection is
        // about to be made.
        ServerSession2 cc = null;
        String tokenApp = null;
        String token = null;
        for (ParsedCommand c : parseCommandLine(args)) {
            String cmdName = c.name;
            String[] cmdArgs = c.args;

            // Form: "-token <token> [-app <app>] <command> [args]". Example: cmdArgs
            // ["T","-app","A","asset.get","x"] gives token T, tokenApp A, cmdName asset.get and
            // cmdArgs ["x"]; with ["T","cmd"], cmdName becomes cmd and cmdArgs becomes null.
            if (cmdName.equals("-token")) {
                int i = Utils.lengthOf((Object[]) cmdArgs);
                if (i > 0) {
                    token = cmdArgs[0];
                } else {
                    throw new ExInvalidArgument("-token option missing token");
                }
                // top is the index of the next unread element of cmdArgs.
                int top = 1;
                if (i >= 2) {
                    cmdName = cmdArgs[top++];
                    if (cmdName.equals("-app")) {
                        if (i >= 3) {
                            tokenApp = cmdArgs[top++];
                        } else {
                            throw new ExInvalidArgument("-app option missing application");
                        }
                        if (i >= 4) {
                            cmdName = cmdArgs[top++];
                        } else {
                            throw new ExInvalidArgument("Execute expects the name of the command followed by any command arguments, if required");
                        }
                    }
                    // When every element was used up as an option, the command runs with null
                    // arguments, not an empty array.
                    if (i == top) {
                        cmdArgs = null;
                    } else {
                        cmdArgs = Utils.subArray(cmdArgs, top, cmdArgs.length);
                    }
                } else {
                    throw new ExInvalidArgument("Execute expects the name of the command followed by any command arguments, if required");
                }
            }

            // -help and version are answered locally, without connecting, and the loop moves on to
            // the next segment.
            if (cmdName.equals("-help")) {
                printUsage(System.out);
                continue;
            }

            if (cmdName.equals("version")) {
                System.out.println(VersionInfo.getInstance().get("version"));
                continue;
            }

            // A bare nogui starts the interactive console loop; nogui followed by a command drops
            // the word and runs the rest as a normal command.
            if (cmdName.equals("nogui")) {
                int i = Utils.lengthOf((Object[]) cmdArgs);
                if (i <= 0) {
                    runConsole();
                    continue;
                } else {
                    cmdName = cmdArgs[0];
                    cmdArgs = Utils.subArray(cmdArgs, 1, cmdArgs.length);
                }
            } else if ("logon".equals(cmdName)) {
                logon(cmdName, cmdArgs);
                continue;
            } else if ("logoff".equals(cmdName)) {
                logoff(cmdName, cmdArgs);
                continue;
            } else if (("execute".equals(cmdName) || "service".equals(cmdName)) && Utils.lengthOf((Object[]) cmdArgs) > 0) {
                // Names that --help lists for exec: "execute <service> [args]" and "service
                // <service> [args]" call the service; "script <file>" below sources the file.
                cmdName = cmdArgs[0];
                // The first argument becomes the command name. Example: "execute server.version"
                // runs server.version with no arguments.
                cmdArgs = Utils.subArray(cmdArgs, 1, cmdArgs.length);
            } else if ("script".equals(cmdName)) {
                cmdName = "source";
            }

            // runCommand returns null when no session could be made, so the next segment tries to
            // connect again.
            cc = runCommand(cc, token, tokenApp, cmdName, cmdArgs);
        }
    }

    /*
     * Splits the arguments into commands separated by ";".
     */
    private static List<ParsedCommand> parseCommandLine(String[] args) {
        // Example: ["a","x",";","b"] gives a(["x"]) and b(null); a segment that has a name but no
        // arguments gets null args, never an empty array.
        List<ParsedCommand> commands = new ArrayList<ParsedCommand>();
        // The first token of each segment is always taken as its name, even when the token is
        // itself ";".
        for (int i = 0; i < args.length; ) {
            String name = args[i++];
            int start = i;
            // Scanning stops at the next ";" or at the end of the array, and i then points at that
            // separator.
            if (i < args.length) {
                while (i < args.length) {
                    if (args[i].equals(";")) {
                        break;
                    }
                    i++;
                }
                String[] cargs = null;
                if (start < i) {
                    cargs = Utils.subArray(args, start, i);
                }
                commands.add(new ParsedCommand(name, cargs));
            } else {
                commands.add(new ParsedCommand(name, null));
            }
            // Steps past the ";" separator; at the end of the array this only pushes i beyond the
            // length, which ends the loop.
            i++;
        }
        return commands;
    }

    /**
     * The stream autoflushes and encodes in UTF-8. If it cannot be built, the raw System.out is
     * used after a warning, so the console still gets output.
     */
    private static PrintStream createOutputStream() {
        try {
            return new PrintStream(System.out, true, "UTF-8");
        } catch (Throwable t) {
            System.out.println("WARNING: could not create output stream: " + t.getMessage());
            return System.out;
        }
    }

    /**
     * Adds the console log file, if one is configured, to the streams of out. The file is appended
     * to.
     */
    private static PrintStream logTo(MultiPrintStream out) {
        // Each call opens a new stream that appends to the file. consoleLogFile stays null until
        // connectSession has loaded a configuration, and in that case nothing is added.
        try {
            if (consoleLogFile != null) {
                out.streams.add(new PrintStream(new FileOutputStream(consoleLogFile, true), true, "UTF-8"));
            }
            return out;
        } catch (Throwable t) {
            // A file that cannot be opened is rethrown unchecked through sneakyThrow, as the
            // original exception.
            throw sneakyThrow(t);
        }
    }

    /**
     * The loop needs an interactive console; without one it reports the problem on stderr and
     * returns.
     */
    private static void runConsole() {
        Console console = System.console();
        if (console == null) {
            System.err.println("aterm: cannot access console");
            return;
        }
        // bind is true, so a stored session id is tried before asking for credentials.
        ServerSession2 cc = connectSession(console, true);
        if (cc != null) {
            try {
                RemoteServer rs = RemoteServerResolver.resolve(cc);
                String prompt = null;
                // The prompt prefix is optional: if the host or port cannot be read, the prompt is
                // just "aterm> ".
                try {
                    prompt = String.format("%s:%s", rs.host.toString(), rs.getPort());
                } catch (Throwable e) {
                    /* No matter */
                }
                // Output goes to UTF-8 stdout and also to the console log file, when one is
                // configured.
                Shell shell = new Shell(logTo(new MultiPrintStream(createOutputStream())));
                initShell(shell, rs, cc);
                for (;;) {
                    String line = console.readLine("%s%s> ", prompt != null ? String.format("[%s] ", prompt)
                            : "", "aterm");
                    // readLine returns null at end of input, which ends the session the same way
                    // exit does.
                    if (line == null) {
                        break;
                    }
                    // exit and quit are matched without regard to case or surrounding spaces.
                    if (line.trim().equalsIgnoreCase("exit") || line.trim().equalsIgnoreCase("quit")) {
                        break;
                    }
                    // A failing line only prints its message, so one bad command does not end the
                    // interactive session.
                    try {
                        shell.eval(line);
                    } catch (Throwable t) {
                        console.printf("error: %s\n", t.getMessage());
                    }
                }
            } finally {
                // The session is released however the loop ends, including on a thrown error.
                cc.disconnectQuietly();
            }
        }
    }

    private static void initShell(Shell shell, RemoteServer rs, ServerSession2 cc) {
        // The shell has every service's whole definition, for its help, as the window's.
        RemoteServer.setCheckPreconditions(true);
        // The context is built with its defaults and connected to the given server and session
        // with no service filter (null), so every command is registered.
        CommandShell ctx = CommandShell.ofConnection(cc);
        ctx.withDefaults();
        ctx.connect(rs, cc, null);
        // srefresh is added on top of the default commands of the context.
        ctx.register("srefresh", new RefreshCommand(rs, cc));
        CommandRegistry commands = ctx.commands;
        // The shell is cleared before the commands are added, so a reused shell keeps no earlier
        // command set.
        shell.reset();
        shell.addCommands(commands.getCommands());
    }

    /**
     * Sources are tried in order: the configuration, then, with bind, a session id from the mf.sid
     * property or the sid file, then console prompts for address and credentials. bind=false
     * returns whatever the configuration connect gave, whether bound or not, even null.
     */
    private static ServerSession2 connectSession(Console console,
                                                 boolean bind) {
        Configuration config = null;
        try {
            // A configuration that fails to load is reported but is not fatal; the code falls back
            // to prompting.
            config = Configuration.load(false);
        } catch (Throwable ex) {
            if (console == null) {
                System.err.println("Configuration (file) issue: " + ex.getMessage());
            } else {
                console.printf("config error: %s\n", ex.getMessage());
            }
        }
        String domain = null;
        String user = null;
        String password = null;
        ServerSession2 cc = null;
        // The configuration's domain, user and password become defaults, so only the missing ones
        // are prompted for later.
        if (config != null) {
            consoleLogFile = config.logFilePath;
            domain = config.domain;
            user = config.user;
            password = config.password;
            cc = RemoteServer.connect(config, true);
            if (!bind) {
                return cc;
            }
            if (cc != null) {
                // Rebinding is tried only for a session that is not yet connected; mf.sid takes
                // precedence over the sid file.
                if (!cc.isConnected()) {
                    String sid;
                    if ((sid = System.getProperty("mf.sid")) == null) {
                        sid = config.readSidFile();
                    }
                    if (sid != null) {
                        cc.connectToServer(sid);
                    }
                }
            }
        }
        // No session from the configuration means the server address must be asked for, which
        // needs a console.
        if (cc == null) {
            boolean retry;
            if (console != null) {
                retry = true;
                while (retry) {
                    String host = null;
                    // An empty reply takes the default shown in brackets, so each loop runs only
                    // once unless the input is rejected.
                    while (StringJoiner.isEmpty(host)) {
                        host = console.readLine("%s", "Host [localhost]: ");
                        if (StringJoiner.isEmpty(host)) {
                            host = "localhost";
                        }
                    }
                    String portStr = null;
                    int port = 0;
                    // A non-number prints the parse error and a number of zero or less prints a
                    // range error; either way portStr is cleared and the port is asked for again.
                    while (StringJoiner.isEmpty(portStr)) {
                        portStr = console.readLine("%s", "Port [80]: ");
                        try {
                            if (StringJoiner.isEmpty(portStr)) {
                                portStr = "80";
                            }
                            port = Integer.parseInt(portStr);
                            if (port <= 0) {
                                console.printf("error: port number must be in range [1..65536]\n");
                                portStr = null;
                            }
                        } catch (Throwable t) {
                            console.printf("%s\n", t.getMessage());
                            portStr = null;
                        }
                    }
                    String defaultTransport;
                    // Only port 443 defaults to https; 80 and every other port default to http.
                    switch (port) {
                        case 80:
                            defaultTransport = "http";
                            break;
                        case 443:
                            defaultTransport = "https";
                            break;
                        default:
                            defaultTransport = "http";
                            break;
                    }
                    String transport = console.readLine("%s [%s]: ", "Transport", defaultTransport);
                    if (StringJoiner.isEmpty(transport)) {
                        transport = defaultTransport;
                    }
                    // Transport choices: https gives HTTP with SSL, tcpip gives plain TCP, tcpips
                    // gives TCP with SSL, and any other answer, including http, gives HTTP without
                    // SSL.
                    boolean isHttp = true;
                    boolean isSSL = false;
                    if (transport.equalsIgnoreCase("https")) {
                        isHttp = true;
                        isSSL = true;
                    } else if (transport.equalsIgnoreCase("tcpip")) {
                        isHttp = false;
                    } else if (transport.equalsIgnoreCase("tcpips")) {
                        isHttp = false;
                        isSSL = true;
                    }
                    RemoteServer rs = new RemoteServer(host, port, isHttp, isSSL);
                    // A failed connection prints its message and starts again from the host
                    // prompt.
                    try {
                        cc = rs.connectSession();
                        retry = false;
                    } catch (Throwable t) {
                        retry = true;
                        console.printf("error: %s\n", t.getMessage());
                    }
                }
                if (cc != null) {
                    if (!cc.isConnected()) {
                        // Loops until a logon succeeds; each failure clears all three values, so
                        // every retry asks for domain, user and password again.
                        while (true) {
                            while (StringJoiner.isEmpty(domain)) {
                                domain = console.readLine("%s", "Domain: ");
                            }
                            while (StringJoiner.isEmpty(user)) {
                                user = console.readLine("%s", "User: ");
                            }
                            // readPassword returns null at end of input, which stops the logon
                            // with an error instead of prompting forever.
                            while (StringJoiner.isEmpty(password)) {
                                char[] pw = console.readPassword("%s", "Password: ");
                                if (pw != null) {
                                    password = new String(pw);
                                }
                                if (pw == null) {
                                    throw new ExInvalidArgument("No password supplied");
                                }
                                // The password characters are overwritten once they have been
                                // copied into the String.
                                Arrays.fill(pw, ' ');
                            }
                            try {
                                ConnectOptions options = new ConnectOptions();
                                cc.connect(null, new Credentials(null, domain, user, password),
                                        options);
                                // The session id is saved only when a configuration was loaded, so
                                // a later run can rebind through the sid file.
                                cc.mtomEnabled = true;
                                if (config != null && cc.isConnected()) {
                                    config.writeSidFile(cc.sessionId);
                                }
                                return cc;
                            } catch (Throwable t) {
                                console.printf("error: %s\n", t.getMessage());
                                domain = user = password = null;
                            }
                        }
                    }
                }
            } else {
                // With no configuration session and no console, there is no way left to get an
                // address.
                throw new AssertionError("Interactive console disabled");
            }
        } else {
            // A configuration session that is still unbound after the sid attempt needs
            // credentials; the loop matches the one above.
            if (!cc.isConnected()) {
                if (console != null) {
                    while (true) {
                        while (StringJoiner.isEmpty(domain)) {
                            domain = console.readLine("%s", "Domain: ");
                        }
                        while (StringJoiner.isEmpty(user)) {
                            user = console.readLine("%s", "User: ");
                        }
                        while (StringJoiner.isEmpty(password)) {
                            char[] pw = console.readPassword("%s", "Password: ");
                            if (pw != null) {
                                password = new String(pw);
                            }
                            if (pw == null) {
                                throw new ExInvalidArgument("No password supplied");
                            }
                            Arrays.fill(pw, ' ');
                        }
                        try {
                            ConnectOptions options = new ConnectOptions();
                            cc.connect(null, new Credentials(null, domain, user, password),
                                    options);
                            cc.mtomEnabled = true;
                            if (config != null && cc.isConnected()) {
                                config.writeSidFile(cc.sessionId);
                            }
                            return cc;
                        } catch (Throwable t) {
                            console.printf("error: %s\n", t.getMessage());
                            domain = user = password = null;
                        }
                    }
                } else {
                    throw new AssertionError("Interactive console disabled");
                }
            }
        }
        // The session here either came straight from the configuration or was already bound
        // through a session id.
        return cc;
    }

    /**
     * Connects on first use, builds a registry for the command, and runs it directly or evaluates
     * it through a shell. Returns the session for the next command to reuse, or null when no
     * connection was made.
     */
    private ServerSession2 runCommand(
            ServerSession2 cc,
            String token, String tokenApp,
            String name,
            String[] args)

            throws ConstructMetadata.ConstructMetadataException,
            FileSystemCompiler.ExTerminated, ExServer,
            CsumMismatchException, ExSyntax, XmlDoc.ExInvalidPathSyntax,
            ExNoRootNode, ExSyntaxError, ExInvalid, IOException, InterruptedException,
            NoSuchAlgorithmException, CertificateEncodingException, CertificateParsingException, Throwable {

        String service = name;
        if (cc == null) {
            // With a token, the session is not bound from a stored id (bind is false); the token
            // is attached as authToken instead.
            cc = connectSession(System.console(), token == null);
            if (cc != null) {
                if (token != null) {
                    XmlDiff authToken = new XmlDiff(tokenApp, token);
                    cc.authToken = authToken;
                }
            } else {
                // Nothing runs without a session; executeCommands keeps the null and tries again
                // on the next command.
                return null;
            }
        }

        // Every command gets a fresh shell and UTF-8 output stream, which is also mirrored to the
        // log file when one is configured.
        PrintStream out = logTo(new MultiPrintStream(new PrintStream(System.out, true, "UTF-8")));
        Shell shell = new Shell(out);
        // help with an argument loads only that service's definition, with precondition checks on;
        // without one, service is null and every definition is loaded.
        if (name.equalsIgnoreCase("help")) {
            if (args != null && args.length > 0) {
                service = args[0];
                RemoteServer.setCheckPreconditions(true);
            } else {
                service = null;
            }
            RemoteServer rs = RemoteServerResolver.resolve(cc);
            rs.loadServices(cc, service, true);
        } else if (name.equalsIgnoreCase("source")) {
            service = null;
            // A script's shell has every service's whole definition, for its help, as the window's.
            RemoteServer.setCheckPreconditions(true);
        }
        // For other commands the registry is built with the command's own name as the service;
        // names the registry does not know are caught below.
        CommandRegistry commands = createCommandContext(cc, service);
        shell.addCommands(commands.getCommands());
        Command2 command = null;
        try {
            command = commands.getCommand(name);
        } catch (ExUnknownCommand exc) {
            /* proceed. */
        }
        // Fallback: unload the loaded services, rebuild the registry without a service filter, and
        // send the command to the shell as one text line.
        if (command == null) {
            RemoteServer rs = RemoteServerResolver.resolve(cc);
            rs.unloadServices();
            commands = createCommandContext(cc, null);
            shell.reset();
            shell.addCommands(commands.getCommands());
            String aline = name;
            if (args != null) {
                String opVal;
                for (String arg : args) {
                    opVal = arg;
                    // An argument that contains a space is wrapped in escaped double quotes.
                    // Example: asset.get with ["-id","my file"] becomes asset.get -id "my file".
                    if (opVal.indexOf(' ') == -1) {
                        aline = aline + " " + opVal;
                    } else {
                        aline = aline + " \"" + StringJoiner.escapeDoubleQuoted(opVal) + "\"";
                    }
                }
            }
            shell.eval(aline);
        } else {
            // A known command receives the argument array as it is, with no quoting.
            command.execute(shell, name, args, shell.out);
        }
        return cc;
    }

    /**
     * Uses its own session from the default configuration. When no arguments are given, the
     * configuration's domain, user and password are appended in that order, skipping nulls, so a
     * configuration with domain d and user u only gives ["d","u"]. The value the command returns
     * is saved as the session id.
     */
    private static void logon(String command, String[] args)
            throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, ExServer, CsumMismatchException, ExSyntax, XmlDoc.ExInvalidPathSyntax, ExNoRootNode, ExSyntaxError, ExInvalid, IOException, InterruptedException, NoSuchAlgorithmException, CertificateEncodingException, CertificateParsingException, Throwable {
        Configuration config = Configuration.loadDefault();
        ServerSession2 cc = RemoteServer.connect(config, true);
        Shell shell = new Shell(System.out);
        Command2 c = new LogonCommand(new SessionWrapper(cc));
        if (args == null && config != null) {
            if (config.domain != null) {
                args = Utils.concat(args, new String[] { config.domain });
            }
            if (config.user != null) {
                args = Utils.concat(args, new String[] { config.user });
            }
            if (config.password != null) {
                args = Utils.concat(args, new String[] { config.password });
            }
        }
        config.writeSidFile(c.execute(shell, command, args, shell.out));
    }

    private static void logoff(String command, String[] args)
            throws ConstructMetadata.ConstructMetadataException, FileSystemCompiler.ExTerminated, ExServer, CsumMismatchException, ExSyntax, XmlDoc.ExInvalidPathSyntax, ExNoRootNode, ExSyntaxError, ExInvalid, IOException, InterruptedException, NoSuchAlgorithmException, CertificateEncodingException, CertificateParsingException, Throwable {
        // Interactive mode is switched on before reconnecting, so the RemoteServer layer may
        // prompt during logoff.
        RemoteServer.setInteractive(true);
        // Reuses the stored session; when that session is rejected as invalid, null comes back and
        // nothing runs.
        ServerSession2 cc = reconnectSession(false);
        if (cc != null) {
            Shell shell = new Shell(System.out);
            Command2 c = new XmlQBGroup(new SessionWrapper(cc));
            c.execute(shell, command, args, shell.out);
        }
    }

    private static void printUsage(PrintStream out) {
        out.println("Usage:");
        out.println();
        out.println("  Execute <command> [<command args>]");
        out.println();
    }

    /**
     * Builds a new context with its defaults, connected to the server resolved from cc, and
     * filters the registry to service when service is not null.
     */
    private static CommandRegistry createCommandContext(ServerSession2 cc, String service) {
        CommandShell ctx = CommandShell.ofConnection(cc);
        ctx.withDefaults();
        ctx.connect(RemoteServerResolver.resolve(cc), cc, service);
        return ctx.commands;
    }

    /**
     * Public entry for callers that already hold a shell, a server and a session; precondition
     * checks are switched on as a side effect.
     */
    public static void startShell(Shell shell, RemoteServer rs, ServerSession2 cc) {
        initShell(shell, rs, cc);
    }

    /**
     * Any failure of the server.ping call, including an error on the network, counts as the
     * session not answering.
     */
    private static boolean pingServer(ServerSession2 cc) {
        try {
            cc.callService("server.ping");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Binds the stored session id and makes a new session only when the id was bound,
     * configuration credentials exist and the ping then fails. With no stored id, the session is
     * returned unbound.
     */
    private static ServerSession2 reconnectSession(boolean bind) {
        try {
            Configuration config = Configuration.loadDefault();
            ServerSession2 cc = RemoteServer.connect(config, true);
            Credentials c = config.connection;
            String sid;
            if ((sid = System.getProperty("mf.sid")) == null) {
                sid = config.readSidFile();
            }
            /*
             * Try to connect with session identifier, if any.
             */
            boolean createSession = false;
            // An id the server rejects as invalid ends the reconnect with null, not with a new
            // logon.
            if (sid != null) {
                try {
                    cc.connectToServer(sid);
                    if (c != null) {
                        createSession = !pingServer(cc);
                    }
                } catch (ExSessionInvalid ex) {
                    return null;
                }
            }
            if (createSession) {
                boolean retry = true;
                while (retry) {
                    String domain = config.domain;
                    String user = config.user;
                    String password = config.password;
                    String token = config.token;
                    // With a token, the credential prompts are skipped and the token service is
                    // called instead.
                    if (token == null) {
                        /*
                         * Prompt for any missing credentials.
                         */
                        if (domain == null || user == null || password == null) {
                            Console console = System.console();
                            // Without a console the missing credentials cannot be asked for, so
                            // the reconnect fails with an explanation.
                            if (console == null) {
                                throw new Exception(
                                        "No authentication credentials provided. "
                                                + "Specify either [mf.domain,mf.user,mf.password] or "
                                                + "credentials in configuration specified by [mf.cfg]");
                            }
                            while (StringJoiner.isEmpty(domain)) {
                                domain = console.readLine("%s", "Domain: ");
                            }
                            while (StringJoiner.isEmpty(user)) {
                                user = console.readLine("%s", "User: ");
                            }
                            while (StringJoiner.isEmpty(password)) {
                                char[] pw = console.readPassword("%s", "Password: ");
                                if (pw != null) {
                                    password = new String(pw);
                                }
                                if (pw == null) {
                                    throw new ExInvalidArgument("No password supplied");
                                }
                                Arrays.fill(pw, ' ');
                            }
                        }
                    }
                    try {
                        // Both branches give a session id, which is saved to the sid file before
                        // the session binds to it.
                        if (token == null) {
                            sid = cc.logon(domain, user, password);
                        } else {
                            sid = cc.callServiceQuietly(config.tokenApp, null, token);
                        }
                        config.writeSidFile(sid);
                        cc.connectToServer(sid);
                        retry = false;
                    } catch (Throwable ex) {
                        // Non-interactive runs rethrow the first logon failure; interactive ones
                        // clear the stored password, rebuild the connection and loop, prompting
                        // again for whatever is then missing.
                        Console console = System.console();
                        if (console == null) {
                            throw ex;
                        }
                        config.password = null;
                        config.createConnection();
                        console.printf("error: %s\n", ex.getMessage());
                    }
                }
            }
            return cc;
        } catch (Throwable ex) {
            // Checked exceptions leave this method unchecked, through sneakyThrow.
            throw sneakyThrow(ex);
        }
    }

    /*
     * Rethrows any throwable without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // At the call sites T is inferred as RuntimeException and the cast is erased, so the
        // original throwable is thrown unchanged. The return type only lets callers write "throw
        // sneakyThrow(t)"; the method never returns.
        throw (T) thrown;
    }
}
