package app.core;

import arc.shell.Shell;

import java.io.PrintStream;

/**
 * Shell command 'display-last-client-error'. It prints the stack trace of the last error that a
 * command line raised in this client.
 */
public final class DisplayLastErrorCommand implements Command2 {

    @Override
    public void printUsage(PrintStream w) {
        w.println("Displays the details (stack trace) of the last error raised in this client. E.g. 'display-last-client-error'");
    }

    @Override
    public String execute(Shell interpreter, String commandName, String[] args, PrintStream w) {
        if (interpreter.lastError == null) {
            w.println("No client error.");
        } else {
            w.print(Utils.formatStackTrace(interpreter.lastError));
        }
        return null;
    }
}
