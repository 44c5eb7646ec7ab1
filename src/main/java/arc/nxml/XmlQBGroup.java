/*
 * Shell command that logs off the current session by calling logout on the authenticator supplied
 * at construction. It ignores the command name and arguments and always returns null.
 */
package arc.nxml;

import app.core.Authenticator;
import app.core.Command2;
import arc.shell.Shell;

import java.io.PrintStream;

public class XmlQBGroup implements Command2 {

    private Authenticator authenticator;

    public XmlQBGroup(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    @Override
    public void printUsage(PrintStream stream) {
        stream.println("logoff: ");
        stream.println("\tsynopsis:");
        stream.println("\t\tLogs off the current session.");
        stream.println();
    }

    @Override
    public String execute(Shell shell, String command, String[] args,
                          PrintStream out) {
        authenticator.logout();
        return null;
    }
}
