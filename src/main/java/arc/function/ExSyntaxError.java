package arc.function;

import java.util.Vector;

/**
 * Thrown by FunctionCompiler when function text does not parse. The line is -1 when no token
 * position is known.
 */
public class ExSyntaxError extends Exception {

    public ExSyntaxError(String function, int line, String msg) {
        super("Syntax error in function '" + function + "'" + (line < 0 ? "" : " at line " + line) + ": " + msg);
    }

    /**
     * The expected token sequences are listed after what was found.
     */
    public ExSyntaxError(String function, int line, Vector expected, String found) {
        this(function, line, found + ". Expected one of: " + String.join(", ", expected));
    }
}
