package arc.styling.components;

import app.core.Authenticator;
import app.core.Command2;
import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Shell command "reconnect": drops the current session and connects again through the
 * authenticator, which in the terminal window shows the login dialog.
 */
public class Transition implements Command2 {

    private Authenticator authenticator;

    public Transition(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public void printUsage(PrintStream stream) {
        stream.println("reconnect: ");
        stream.println("\tsynopsis:");
        stream.println("\t\tReconnects to the server, asking for the login details again.");
        stream.println();
    }

    @Override
    public String execute(Shell shell, String command, String[] args, PrintStream out) {
        authenticator.dispose();
        return null;
    }
}
