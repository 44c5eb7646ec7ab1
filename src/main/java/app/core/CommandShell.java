/*
 * Builds a shell's command table around a server connection, a virtual file system and the key and
 * trust repositories. A factory decides how the connection is split into the roles commands need.
 * withDefaults, withConsole and withLogging each register a fixed set of commands bound to those
 * collaborators. connect adds one help command per service the server reports. Every builder
 * method writes to the same CommandTable and returns this shell, so the calls can be chained.
 */
package app.core;

import arc.mf.aterm.Vfs;
import arc.mf.client.RemoteServer;
import arc.mf.client.SecurityRepositories;
import arc.nxml.XmlQBDocument;
import arc.nxml.XmlQBGroup;
import arc.nxml.parser.XPathParser;
import arc.queue.PriorityQueueGate;
import arc.shell.ExecCmd;
import arc.shell.test.TestCmd;
import arc.styling.StyleEnums;
import arc.styling.components.Transition;
import arc.utils.Exec;
import arc.utils.ThreadDump;

import java.awt.Component;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class CommandShell {
    /**
     * These are passed into command constructors, and each command keeps whichever ones it was
     * built with.
     */
    private final ServiceFactory connection;
    private final Authenticator session;
    private final PingOperationRunner transfers;
    private final Vfs vfs;
    private final TrustRepository identities;
    private final TrustStoreManager trustStore;
    /**
     * Public so callers can look up or add commands directly. It is the same table every register
     * call writes to.
     */
    public final CommandTable commands;

    public static CommandShell ofComponent(Component parent) {
        // One ServerSession acts as connection, authenticator and transfer runner, so those
        // command groups all act on the same object.
        final ServerSession server = new ServerSession(parent);
        return new CommandShell(server, server, server, new Vfs(server),
                SecurityRepositories.getKeyRepository(),
                SecurityRepositories.getTrustRepository());
    }

    public static CommandShell ofConnection(ServerSession2 cxn) {
        // The ServerSession2 is used directly as the connection, but is wrapped separately for the
        // session role and the transfer role.
        return new CommandShell(cxn, new SessionWrapper(cxn),
                new PingOperationDispatcher(cxn), new Vfs(cxn),
                SecurityRepositories.getKeyRepository(),
                SecurityRepositories.getTrustRepository());
    }

    /**
     * Private, so instances come only from the two factories. Both factories fetch the
     * repositories from SecurityRepositories, and the key repository goes into the field named
     * identities.
     */
    private CommandShell(ServiceFactory connection, Authenticator session, PingOperationRunner transfers, Vfs vfs,
                 TrustRepository identities, TrustStoreManager trustStore) {
        // Each shell starts with an empty table, and nothing is registered until a builder method
        // runs.
        this.commands = new CommandTable();
        this.connection = connection;
        this.session = session;
        this.transfers = transfers;
        this.vfs = vfs;
        this.identities = identities;
        this.trustStore = trustStore;
    }

    public final CommandShell register(String name, Command2 command) {
        commands.register(name, command);
        return this;
    }

    /**
     * Registration follows the map's iteration order, which a HashMap does not define.
     */
    private CommandShell registerAll(Map<String, Command2> map) {
        for (Map.Entry<String, Command2> e : map.entrySet()) {
            commands.register(e.getKey(), e.getValue());
        }
        return this;
    }

    public final CommandShell withDefaults() {
        // Commands needing no collaborator are shared singletons gathered by name here. Commands
        // that need the Vfs, connection, session or repositories are built further down.
        Map<String, Command2> map = new HashMap<>();
        map.put("xnew", XNewCommand.INSTANCE);
        map.put("xvalue", XValueCommand.INSTANCE);
        map.put("xvalues", XValuesCommand.INSTANCE);
        map.put("xelement", XElementCommand.INSTANCE);
        map.put("xelements", XElementsCommand.INSTANCE);
        map.put("xcount", XCountCommand.INSTANCE);
        map.put("xexists", XExistsCommand.INSTANCE);
        map.put("xadd", XAddCommand.INSTANCE);
        map.put("xremove", XRemoveCommand.INSTANCE);
        map.put("xset", XSetCommand.INSTANCE);
        map.put("xmerge", XMergeCommand.INSTANCE);
        map.put("xmin", XMinCommand.INSTANCE);
        map.put("xmax", XMaxCommand.INSTANCE);
        map.put("xsafe", XSafeCommand.INSTANCE);
        map.put("xwrite", XWriteCommand.INSTANCE);
        map.put("xread", XReadCommand.INSTANCE);
        map.put("xtoshell", XToShellCommand.INSTANCE);
        map.put("xdisplay", XDisplayCommand.INSTANCE);
        map.put("ssafe", SafeShellCommand.instance);
        map.put("tsafe", TclSafeCommand.instance);
        map.put("exec", ExecCmd.INSTANCE);
        map.put("export", ExportCommand.instance);
        map.put("source", SourceCommand.instance);
        map.put("xslt", XsltCommand.INSTANCE);
        map.put("sleep", SleepCommand.instance);
        map.put("varsub", VarsubCommand.INSTANCE);
        map.put("try", TryCommand.INSTANCE);
        map.put("base64encode", Base64EncodeCommand.instance);
        map.put("base64decode", Base64DecodeCommand.INSTANCE);
        map.put("test", TestCmd.INSTANCE);
        map.put("fail", FailCommand.instance);
        
        // registerAll returns this, so result is this shell and its fields are those the factory
        // supplied.
        CommandShell result = registerAll(map);
        // All the file-system commands get this shell's single Vfs instance.
        result.commands.register("cd", new CdCommand(result.vfs));
        result.commands.register("ccd", new CcdCommand(result.vfs));
        result.commands.register("cwd", new CwdCommand(result.vfs));
        result.commands.register("ls", new ListCommand(result.vfs));
        result.commands.register("pwd", new StyleEnums(result.vfs));
        result.commands.register("mkns", new XPathParser(result.vfs));
        // Commands built with connection, session or transfers receive the instances chosen by the
        // factory. In ofComponent, cat, logon and ping all hold the same ServerSession.
        result.commands.register("cat", new CatCommand(result.connection));
        result.commands.register("xcat", new XcatCommand(result.connection));
        result.commands.register("ping", new PingCommand(result.transfers));
        result.commands.register("aopen", new OpenAssetCommand(result.connection));
        result.commands.register("logon", new LogonCommand(result.session));
        result.commands.register("logoff", new XmlQBGroup(result.session));
        result.commands.register("reconnect", new Transition(result.session));
        result.commands.register("peer", new PriorityQueueGate(result.connection));
        result.commands.register("import", new ImportCommand(result.transfers));
        result.commands.register("download", new DownloadCommand(result.transfers));
        result.commands.register("asset-io-perf", new AssetIoPerfCommand(result.transfers));
        
        result.commands.register("time", new Exec());
        
        result.commands.register("version", new ThreadDump());
        result.commands.register("display-last-client-error", new DisplayLastErrorCommand());
        result.commands.register("whoami", new WhoamiCommand(result.connection));
        // help gets a reference to the table itself, not a snapshot of its current entries.
        result.commands.register("help", new HelpCommand(result.commands));
        // Identity commands use the key repository and trust commands use the trust repository.
        // The two server-related commands in these groups also get the connection.
        result.commands.register("identity-list", new IdentityListCommand(result.identities));
        result.commands.register("identity-describe", new IdentityDescribeCommand(result.identities));
        result.commands.register("identity-import", new IdentityImportCommand(result.identities));
        result.commands.register("identity-remove", new IdentityRemoveCommand(result.identities));
        result.commands.register("identity-trust-in-server", new IdentityServerTrustCommand(result.identities, result.connection));
        result.commands.register("trust-list", new TrustListCommand(result.trustStore));
        result.commands.register("trust-describe", new TrustDescribeCommand(result.trustStore));
        result.commands.register("trust-import", new TrustImportCommand(result.trustStore));
        result.commands.register("trust-remove", new TrustRemoveCommand(result.trustStore));
        result.commands.register("trust-server", new TrustServerCommand(result.trustStore, result.connection));
        
        return result;
    }

    /**
     * Needs a window, so it is kept separate from withDefaults, and shells without a console can
     * skip it.
     */
    public final CommandShell withConsole(AtermWindow window) {
        commands.register("clear", new ClearCommand(window));
        commands.register("display", new DisplayCommand(window));
        return this;
    }

    public final CommandShell withLogging(ConsoleController controller) {
        commands.register("logging", new XmlQBDocument(controller));
        return this;
    }

    public final CommandShell connect(RemoteServer server, ServerSession2 server2, String serviceResponsePath) {
        // Turns auto-connect on through a static setter before the server is used, and never turns
        // it back off.
        RemoteServer.setAutoConnect(true);
        try {
            // Without a ServerSession2 nothing is loaded, and only the services the server already
            // holds are registered.
            if (server2 != null) {
                server.loadServices(server2, serviceResponsePath, false);
            }
            // Each service known to the server becomes a command of its own.
            Collection<ServiceDefinition> services = server.getServices2();
            for (ServiceDefinition service: services) {
                // Each help command is bound to this shell's connection, not to the server
                // argument.
                ServiceHelpCommand command = new ServiceHelpCommand(connection, service);
                commands.register(service.name, command);
            }
            return this;
        } catch (Throwable t) {
            // Any failure, checked or not, leaves through Utils.toUnchecked. Services registered
            // before the failure stay in the table.
            throw Utils.toUnchecked(t);
        }
    }
}
