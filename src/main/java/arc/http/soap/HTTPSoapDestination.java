/*
 * Stores a URL and port number given at construction, read through getters.
 */
package arc.http.soap;

public class HTTPSoapDestination {
  private String url;
  private int port;

  public HTTPSoapDestination(String url, int port) {
    this.url = url;
    this.port = port;
  }

  public String getUrl() {
    return url;
  }

  public int getPort() {
    return port;
  }
}
