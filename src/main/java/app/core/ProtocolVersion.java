/*
 * Parses an HTTP response from an HttpLineReader and also holds a major and minor protocol
 * version. parseResponse skips blank lines, splits the status line, reads the headers into
 * KeyValuePair entries and builds an HttpRequest over the reader. A 200 returns that request, a
 * 407 throws Http.ExProxyAuthenticationRequired, and any other status throws Http.ExError carrying
 * the body when one can be read. Every failure leaves through sneakyThrow, so checked exceptions
 * escape undeclared.
 */
package app.core;

import arc.http.Http;
import arc.http.HttpProtocolError;
import arc.http.HttpRequest;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

// ProtocolVersion represents the version of the HTTP protocol.
public class ProtocolVersion {
  private int major;
  private int minor;

  public static HttpRequest parseResponse(HttpLineReader reader) {
    try {
      String             protocolToken, statusCodeToken, statusValueToken, versionToken, body;
      int                majorVersion, minorVersion, expectedIndex, statusCode, c;
      HttpVersion        httpVersion;
      List               responseHeaders;
      HttpRequest        httpResponse;

      // Skip empty lines before the status line
      reader.line.setLength(0);
      // Consumes CRLF pairs up to the first byte of the status line. That byte is put into line
      // with lineReady false so that nextLine keeps it; a CR followed by some other byte keeps
      // both bytes.
      while (true) {
        c = reader.input.read();
        if (c != 13) {
          reader.line.append((char)c);
          reader.lineReady = false;
          break;
        }
        c = reader.input.read();
        if (c != 10) {
          reader.line.append('\r');
          reader.line.append((char)c);
          reader.lineReady = false;
          break;
        }
      }

      if (!reader.nextLine()) {
        return null;
      }

      // For "HTTP/1.1 404 Not Found" the tokens are "HTTP/1.1", "404" and "Not Found". The text
      // after the last '/' then splits at '.' into major 1 and minor 1.
      protocolToken    = reader.readFirstToken();
      statusCodeToken  = reader.readFirstToken();
      statusValueToken = reader.readSecondToken();

      if (protocolToken == null) {
        throw new HttpProtocolError();
      }

      expectedIndex = protocolToken.lastIndexOf('/');
      if (expectedIndex == -1) {
        throw new HttpProtocolError("Expected HTTP version token. Found '" + protocolToken + "'");
      }

      versionToken = protocolToken.substring(expectedIndex + 1);

      // versionToken should be of the form <maj>.<min>
      expectedIndex = versionToken.indexOf('.');
      if (expectedIndex == -1) {
        throw new HttpProtocolError("Expected HTTP version token. Found '" + versionToken + "'");
      }

      majorVersion = Integer.parseInt(versionToken.substring(0, expectedIndex));
      minorVersion = Integer.parseInt(versionToken.substring(expectedIndex + 1));

      httpVersion = new HttpVersion(majorVersion, minorVersion);

      if (statusCodeToken == null) {
        throw new Exception("Expected HTTP response of the form: 'HTTP/<version> <status code> <status value>': missing status code.");
      }

      if (statusValueToken == null) {
        throw new Exception("Expected HTTP response of the form: 'HTTP/<version> <status code> <status value>': missing status value.");
      }

      try {
        statusCode = Integer.parseInt(statusCodeToken);
      } catch (Throwable t) {
        throw new Exception("Expected HTTP response of the form: 'HTTP/<version> <status code> <status value>': status code is not an integer. Found '" + statusCodeToken + "'");
      }

      // Headers are read before the status is checked, so that for error responses the body can be
      // read from where the headers end.
      responseHeaders = ProtocolVersion.readHeaders(reader);
      httpResponse    = new HttpRequest(0, 0, null, null, httpVersion, responseHeaders, reader);
      switch (statusCode) {
        case 200:
          break;
        case 407:
          throw new Http.ExProxyAuthenticationRequired(statusValueToken);
        default:
          body = null;
          // A body that cannot be read stays null, so the error for the status is still thrown.
          try {
            body = ProtocolVersion.readBody(httpResponse, reader);
          } catch (Throwable t) {}
          throw new Http.ExError(Integer.parseInt(statusCodeToken), statusValueToken, body);
      }

      return httpResponse;
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  private static String readBody(HttpRequest request, HttpLineReader reader) throws IOException {
    String         line, charset;
    BufferedReader bufferedReader;
    StringBuffer   body;

    // Returns null when there is no known length or no content type. If the content type names no
    // charset, the platform default charset decodes the bytes.
    if (request.getContentLength() == -1) {
      return null;
    }

    if (request.getContentType() == null) {
      return null;
    }

    charset = HttpRequest.extractCharset(request.getContentType());
    if (charset == null) {
      bufferedReader = new BufferedReader(new InputStreamReader(new SizedInputStream(reader.input, request.getContentLength())));
    } else {
      bufferedReader = new BufferedReader(new InputStreamReader(new SizedInputStream(reader.input, request.getContentLength()), charset));
    }

    body = new StringBuffer();
    line = bufferedReader.readLine();
    // Lines are joined without separators, so a body of "a\nb" comes back as "ab".
    while (line != null) {
      body.append(line);
      line = bufferedReader.readLine();
    }

    return body.toString();
  }

  private static List readHeaders(HttpLineReader reader)
  throws IOException {
    String s1, value;
    List headerList;
    KeyValuePair lastLine, currentLine;

    // Reads lines until nextLine returns false at a blank line or end of stream; the result is
    // null when there were no headers.
    headerList = null;
    lastLine   = null;
    while (reader.nextLine()) {
      // COLON mode reads through the first colon, so "Content-Type: text/html" gives the token
      // "Content-Type:". The colon is cut below, and readSecondToken then returns "text/html".
      reader.tokenize(HttpLineReader.TOKENIZE_COLON);
      s1 = (reader.token.length() == 0 ? null : reader.token.toString());

      // Continuation of the previous header value
      if ((lastLine != null) && (s1.startsWith(" ") || s1.startsWith("\t"))) {
        // A folded line is appended to the previous header's value after a newline.
        s1 = "\n" + s1;
        if (lastLine.value == null) lastLine.value  = s1;
        else                        lastLine.value += s1;
        continue;
      }

      int i = s1.lastIndexOf(':');
      // COLON mode does not stop at spaces, so on a line with no colon tokenize reads the whole
      // line. That line becomes the name and the value is null.
      if (i == -1) {
        reader.readFirstToken();
      } else {
        s1    = s1.substring(0, i);
      }

      value = reader.readSecondToken();

      if (headerList == null) headerList = new ArrayList(8);
      currentLine = new KeyValuePair(s1, value);
      headerList.add(currentLine);
      lastLine = currentLine;
    }
    return headerList;
  }

  public ProtocolVersion(int major, int minor) {
    this.major = major;
    this.minor = minor;
  }

  public int getMajor() {
    return this.major;
  }

  public int getMinor() {
    return this.minor;
  }

  /**
   * Null counts as not HTTP/2; any version with major 2 counts as HTTP/2.
   */
  public static boolean isHttp2(ProtocolVersion version) {
    if (version == null) return false;
    return (version.getMajor() == 2);
  }

  // Rethrows any throwable without declaring it
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // After erasure the cast to T is unchecked, so the original throwable propagates unchanged;
    // the RuntimeException return type only lets callers write throw sneakyThrow(t).
    throw (T) thrown;
  }
}
