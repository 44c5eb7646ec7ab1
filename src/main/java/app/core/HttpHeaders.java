/*
 * Looks up HTTP header values by case-insensitive name in a list of KeyValuePair entries,
 * returning the first match, and tests for chunked transfer encoding.
 */
package app.core;

import java.util.List;

public class HttpHeaders {
  private List    headers;

  public HttpHeaders(HttpVersion version, List headers) {
    this.headers = headers;
  }

  public final boolean isChunked() {
    String  header;

    header = getHeader("Transfer-Encoding");
    return StringJoiner.equalsIgnoreCaseNullSafe(header, "chunked");
  }

  public final String getHeader(String name) {
    int          i;
    KeyValuePair pair;

    // A response without headers gives a null list, so every lookup then returns null.
    if (headers == null) {
      return null;
    }

    for (i = 0; i < headers.size(); i++) {
      pair = (KeyValuePair)headers.get(i);
      if (pair.key.equalsIgnoreCase(name)) return pair.value;
    }

    return null;
  }
}
