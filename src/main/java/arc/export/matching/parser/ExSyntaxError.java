package arc.export.matching.parser;

import java.util.Vector;

/**
 * A syntax error in an export profile, with the line (and column) where it was found; a line of -1
 * means the position is not known.
 */
public class ExSyntaxError extends Exception {

    public ExSyntaxError(String profile, int line, String msg) {
        super("Syntax error in export profile" + (profile == null ? "" : " '" + profile + "'")
                + (line < 0 ? "" : " at line " + line) + ": " + msg);
    }

    public ExSyntaxError(String profile, int line, int column, Vector expected, String found) {
        this(profile, line, "column " + column + ": " + found + ". Expected one of: " + String.join(", ", expected));
    }
}
