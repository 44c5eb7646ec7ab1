package arc.http;

/**
 * A request URL argument holds variables in an invalid form.
 */
public class ExVarArgumentSyntax extends Exception {

    public ExVarArgumentSyntax(String name, String value, String reason) {
        super("Invalid variables for argument " + name + "='" + value + "': " + reason);
    }
}
