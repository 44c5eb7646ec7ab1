/*
 * Holds a list given at construction and returned by getItems, and defines two IOException types
 * for HTTP failures: one with the status code, reason and optional body, and one for a proxy
 * needing credentials.
 */
package arc.http;

import java.io.IOException;
import java.util.List;

public class Http {
  private List items = null;

  public Http(List items) {
    this.items = items;
  }

  public List getItems() {
    return items;
  }

  /**
   * The server answered with an HTTP status other than 200.
   */
  public static class ExError extends IOException {
    public final int code;
    public final String reason;
    public final String body;

    public ExError(int code, String reason, String body) {
      // A null body is left out, so the message reads e.g. "HTTP error 404 Not Found" rather than
      // ending in ": null".
      super("HTTP error " + code + " " + reason + (body == null ? "" : ": " + body));
      this.code = code;
      this.reason = reason;
      this.body = body;
    }
  }

  /**
   * The proxy answered 407: it needs (other) credentials.
   */
  public static class ExProxyAuthenticationRequired extends IOException {
    public ExProxyAuthenticationRequired(String reason) {
      super("Proxy authentication required: " + reason);
    }
  }
}
