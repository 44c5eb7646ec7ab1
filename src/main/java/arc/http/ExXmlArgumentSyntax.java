package arc.http;

/**
 * A request URL argument holds XML that does not parse.
 */
public class ExXmlArgumentSyntax extends Exception {

    public ExXmlArgumentSyntax(String name, String value, String reason) {
        super("Invalid XML for argument " + name + "='" + value + "': " + reason);
    }
}
