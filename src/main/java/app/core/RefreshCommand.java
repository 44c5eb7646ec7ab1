package app.core;

import arc.mf.client.RemoteServer;
import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Shell command "srefresh" of the console: reloads the service definitions from the server and
 * adds a command for each service.
 */
public final class RefreshCommand implements Command2 {

    private final RemoteServer server;
    private final ServerSession2 session;

    public RefreshCommand(RemoteServer server, ServerSession2 session) {
        this.server = server;
        this.session = session;
    }

    @Override
    public final void printUsage(PrintStream out) {
        out.println("srefresh: ");
        out.println("\tsynopsis:");
        out.println("\t\tRefreshes the local service definitions - use when service definitions might have changed in the server.");
        out.println();
    }

    @Override
    public final String execute(Shell shell, String name, String[] args, PrintStream out) throws Throwable {
        this.server.loadServices(this.session, null, true);
        shell.addCommands(CommandShell.ofConnection(this.session).connect(this.server, null, null).commands.getCommands());
        return null;
    }
}
