/*
 * Holds a base URL and boolean flags for a REST client, each read through a getter. The redirect
 * flag starts true and can only be set false, and the response-read flag starts false and can only
 * be set true. The cached flag starts true and is replaced by initialize.
 */
package arc.http.rest;

public class RestClient {
  private boolean responseRead = false;
  private boolean autoRedirect = true;
  private String baseUrl;
  private boolean cached;
  private boolean closed;

  public RestClient(boolean cacheResponses, boolean plainFormValues, String baseUrl) {
    this.baseUrl = baseUrl;
    this.cached = true;
  }

  public String getBaseUrl() {
    return baseUrl;
  }

  public void setBaseUrl(String url) {
    this.baseUrl = url;
  }

  public boolean isAutoRedirect() {
    return autoRedirect;
  }

  public void disableAutoRedirect(boolean wasFalse) {
    autoRedirect = false;
  }

  public boolean isResponseRead() {
    return responseRead;
  }

  public void markResponseRead(boolean wasFalse) {
    responseRead = true;
  }

  /**
   * The value set here is what isAvailable returns.
   */
  public void initialize(boolean isCached) {
    cached = isCached;
  }

  public boolean isAvailable() {
    return cached;
  }

  public void setInitialized(boolean flag) {
    closed = true;
  }

  public boolean isInitialized() {
    return closed;
  }

}
