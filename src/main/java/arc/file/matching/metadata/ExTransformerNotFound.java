package arc.file.matching.metadata;

/**
 * No stylesheet is known under the name asked for.
 */
public class ExTransformerNotFound extends Exception {

    public ExTransformerNotFound(String name) {
        super("No transformer found for '" + name + "'");
    }
}
