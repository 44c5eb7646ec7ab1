package arc.json;

/**
 * JSON text that does not parse, or JSON content that cannot be used.
 */
public class JSONException extends RuntimeException {

    public JSONException(String message) {
        super(message);
    }
}
