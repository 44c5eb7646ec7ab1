/*
 * Constructed from the major and minor numbers parsed out of a response status line and passed
 * into HttpRequest.
 */
package app.core;

// HttpVersion represents the version of the HTTP protocol.
public final class HttpVersion {
  public HttpVersion(int major, int minor) {
  }
}
