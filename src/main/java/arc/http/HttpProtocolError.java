package arc.http;

/**
 * The peer sent something that is not valid HTTP.
 */
public class HttpProtocolError extends Exception {

    public HttpProtocolError() {
        super("HTTP protocol error");
    }

    public HttpProtocolError(String message) {
        super(message);
    }
}
