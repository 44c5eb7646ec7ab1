package app.core;

/**
 * One of the ";"-separated commands of a command line: its name and arguments (null if none).
 */
public final class ParsedCommand {
    public String name;
    public String[] args;

    public ParsedCommand(String name, String[] args) {
        this.name = name;
        this.args = args;
    }
}
