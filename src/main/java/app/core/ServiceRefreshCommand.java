/*
 * Shell command "srefresh" that reloads service definitions from the server. Execution runs the
 * session manager against the owner's frame, then sets up the owner's session again. Printed usage
 * holds only a name and synopsis.
 */
package app.core;

import arc.shell.Shell;

import java.io.PrintStream;

final class ServiceRefreshCommand implements Command2 {

    private ConsoleController owner;

    @Override
    public final void printUsage(PrintStream printStream) {
        printStream.println("srefresh: ");
        printStream.println("\tsynopsis:");
        printStream.println("\t\tRefreshes the local service definitions - use when service definitions might have changed in the server.");
        printStream.println();
    }

    @Override
    public final String execute(Shell shell, String s, String[] stringums, PrintStream printStream) {
        ConsoleController parent = this.owner;
        // This call comes before setupSession so the reload uses the session prepared here.
        SessionManager.runWithSession(parent.frame);
        parent.setupSession();
        // Null means nothing is returned to the shell.
        return null;
    }

    private ServiceRefreshCommand(ConsoleController parent) {
        this.owner = parent;
    }

    /**
     * Package-level entry point; the byte argument is ignored and construction goes to the private
     * constructor.
     */
    ServiceRefreshCommand(ConsoleController parent, byte blah) {
        this(parent);
    }
}
