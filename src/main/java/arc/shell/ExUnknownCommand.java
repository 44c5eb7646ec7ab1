package arc.shell;

/**
 * Thrown when a command name is not registered.
 */
public class ExUnknownCommand extends RuntimeException {

    public ExUnknownCommand(String name) {
        super("unknown command '" + name + "'");
    }
}
