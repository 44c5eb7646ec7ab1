package arc.http;

import app.core.AttributeContext;
import app.core.Cancellable;
import app.core.ChunkedInputStream;
import app.core.CountingInputStream;
import app.core.ElementDefinition;
import app.core.HttpHeaders;
import app.core.HttpLineReader;
import app.core.HttpVersion;
import app.core.KeyValuePair;
import app.core.SeekableInputStream;
import app.core.SizedInputStream;
import app.core.StringType;
import app.core.StringJoiner;
import app.core.Utils;
import app.core.UrlCodec;
import app.core.XmlElement;
import arc.xml.XmlDoc;
import arc.xml.XmlDocDefinition;

import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class HttpRequest extends HttpHeaders {
  private String path;         // the request path (before the '?')
  private XmlElement argumentDoc = null;
  private Map variables = null;

  private Map caseSensitiveVariables = null;

  private InputStream inputStream;
  public long contentLength;
  private boolean unknownLength = false;

  private String responseType = null;

  private SeekableInputStream body = null;
  private MultipartFormInputStream multipartStream = null;

  public int bodyState = -1;

  /**
   * The request url sets the path; its query arguments fill the variable maps.
   */
  public HttpRequest(
    int isXml,
    int bodyState,
    String referrer,
    String requestUrl,
    HttpVersion httpVersion,
    List headers,
    HttpLineReader reader
  )
    throws
    MalformedURLException
  {
    super(httpVersion, headers);
    inputStream = reader.input;
    // -1 means the length is not yet determined; hasBody resolves it from the headers on first
    // use.
    contentLength = -1;
    // the request url argument gives the path and any query arguments
    String url = requestUrl;


    if (url != null) {
      // the Request will accept a complete URL, or just the path & query portion
      int index;
      // A ":/" before any '?' means a scheme and host precede the path, so URL parsing strips
      // them; a ":/" inside the query is left alone.
      if ((index = url.indexOf(":/")) != -1) {
        if ((index < url.indexOf('?')) || (url.indexOf('?') == -1)) {
          // it looks like the url contains a server also
          URL urlObj = new URL(url);
          url = urlObj.getPath();
        }
      }

      Collection args = null;
      // The query is split at the first '?', e.g. "/a?x=1&y=2" gives path "/a" and pairs x=1, y=2.
      if ((index = url.indexOf('?')) != -1) {
        String queryString = url.substring(index+1);
        url = url.substring(0, index);
        args = UrlCodec.splitParams(queryString, '&');
      }

      if ((args != null) && (args.size() != 0)) {
        // request URL args that start with '::' are considered special; the others
        // are applied to the variables
        url = applyArguments(args, url);
      } else {
        // no request url args
        argumentDoc = null;
        variables = null;
        caseSensitiveVariables = null;
      }
    } // end if we got a request url

    path = url;
  }


  @Override
  public final String toString() {
    StringBuilder sb = new StringBuilder();
    // Without variables this yields the path followed by a single space.
    sb.append(path).append(" ").append(formatVariables((Cancellable) null));
    return sb.toString();
  }

  private String formatVariables(Cancellable cancellable) {
    // Entries come out in HashMap order, not request order; null values print as empty.
    if (variables == null) return "";
    StringBuilder sb = new StringBuilder();
    sb.append("[");
    boolean first = true;
    for (Iterator it = variables.keySet().iterator(); it.hasNext();) {
      String key = (String) it.next();
      String value = (String) variables.get(key);
      if (first) {
        first = false;
      } else {
        sb.append(", ");
      }
      sb.append(key).append("=").append(value == null ? "" : value);
    }
    sb.append("]");
    return sb.toString();
  }

  /**
   * Returns the name of the content-type for this HttpRequest, or null if one is not specified.
   */
  public final String getContentType() {
    return getHeader("Content-Type");
  }

  /**
   * Returns the value specified in the Content-Length header, or -1 if not specified.
   */
  public final long getContentLength() {
    String value = getHeader("Content-Length");
    if (value == null) return -1;
    try {
      long len = Long.parseLong(value);
      // Long.MAX_VALUE and unparsable values are both reported as -1.
      if (len == Long.MAX_VALUE) return -1;
      return len;
    }
    catch (Throwable t) {
      return -1;
    }
  }

  /**
   * Takes a content type header value and extracts the character set.  If
   * the charset is not found, this returns null.
   */
  public static String extractCharset(String contentType) {
    if (contentType == null) return null;
    // The match is case-sensitive; 8 is the length of "charset=", so "text/html; charset=utf-8"
    // gives "utf-8".
    int index = contentType.indexOf("charset=");
    if (index == -1) return null;
    String s2 = contentType.substring(index+8);
    index = s2.indexOf(';');
    if (index == -1) return s2;
    s2 = s2.substring(0, index);
    return StringJoiner.trimDoubleQuotes(s2, '"');
  }

  public final SeekableInputStream getBody() {
    // Any bodyState other than -1 means no stream is handed out.
    if (bodyState != -1) return null;
    if (hasBody() && !isChunked()) {
      if (contentLength == 0) {
        return null;
      }
      long sz = contentLength;
      body = new SizedInputStream(inputStream, sz);
      String contentType = getContentType();
      body.setName(contentType);
      // This leaves contentLength at 0, so a later call returns null instead of a second stream
      // over the same input.
      contentLength -= sz;
      return body;
    } else {
      String encoding = getHeader("Transfer-Encoding");
      if (encoding == null) return null;
      // check to see if it is chunked
      if (!encoding.equalsIgnoreCase("chunked")) {
        return null;
      }
      // It looks like chunked mode is being used. So we'll create a ChunkedInputStream.
      body = new CountingInputStream(new ChunkedInputStream(inputStream));
      String contentType = getContentType();
      body.setName(contentType);
      return body;
    }
  }

  public boolean hasBody() {
    // Once the length is resolved to unknown, later calls report no body.
    if ((contentLength == Long.MAX_VALUE) && unknownLength) return false;
    // If the length has not been determined, then check for a body now
    if (contentLength == -1) {
      String value = getHeader("Content-Length");
      if (value == null) {
        // before we decide that this has no body, let's check for chunking
        if (isChunked()) {
          contentLength = Long.MAX_VALUE;
          unknownLength = true;
          return true;
        }
        return false;
      }
      else {
        // A malformed header throws NumberFormatException here, unlike getContentLength, which
        // returns -1.
        contentLength = Long.parseLong(value);
        if (contentLength == Long.MAX_VALUE) {
          unknownLength = true;
        }
      }
    }
    // If we get to this point then there is content
    return true;
  }

  private static volatile boolean initialized = false;
  private static XmlDocDefinition xmlDefinition = new XmlDocDefinition();

  // declares the <var name="..."> elements accepted by ::xvars
  static {
    // Any number of var elements may appear under the root.
    ElementDefinition varDef = new ElementDefinition("var", StringType.defaultInstance, "A variable", 0, Integer.MAX_VALUE);
    varDef.addAttribute(new AttributeContext("name", StringType.defaultInstance, "The name of the variable", 1));
    xmlDefinition.root.addChild(varDef);
  }

  /**
   * Keys starting with "::" are matched case-insensitively; any other key becomes a variable,
   * stored both lowercased and as given. Repeated keys are joined, e.g. a=1&a=2 gives "1, 2".
   * Returns the path, which ::processor can replace.
   */
  private String applyArguments(Collection args, String url)
  {
    try {
      if (Utils.isEmpty(args)) return url;
      for (Iterator it = args.iterator(); it.hasNext();) {
        KeyValuePair kv = (KeyValuePair) it.next();
        if (kv.key.equalsIgnoreCase("::sargs")) {
          // ::sargs and ::xargs share argumentDoc, so only one of them may appear, and only once.
          if (argumentDoc != null) {
            throw new Exception("A ::sargs variable can only be set once.");
          }
          argumentDoc = shellArgsUnsupported();
        } else if (kv.key.equalsIgnoreCase("::xargs")) {
          if (argumentDoc != null) {
            throw new Exception("An ::xargs variable can only be set once.");
          }
          argumentDoc = parseXmlArgs("::xargs", kv.value);
        } else if (kv.key.equalsIgnoreCase("::response")) {
          responseType = kv.value;
          if (responseType.equalsIgnoreCase("referrer")) {
            // This is null when the request has no Referer header.
            responseType = getHeader("Referer");
          }
        } else if (kv.key.equalsIgnoreCase("::processor")) {
          if (variables == null) {
            variables = new HashMap(args.size());
            caseSensitiveVariables = new HashMap(args.size());
          }
          // The current path is saved as "referrer" before the path is replaced; a later
          // ::processor saves the earlier processor value instead.
          variables.put("referrer", url);
          caseSensitiveVariables.put("referrer", url);
          url = kv.value;
        } else if (kv.key.equalsIgnoreCase("::xvars")) {
          // Malformed XML fails here with ExXmlArgumentSyntax, before validation runs.
          parseVariables("::xvars", kv.value, parseXmlArgs("::xvars", kv.value));
        } else if (kv.key.equalsIgnoreCase("::svars")) {
          parseVariables("::svars", kv.value, shellArgsUnsupported());
        } else {
          if (variables == null) {
            variables = new HashMap(args.size());
            caseSensitiveVariables = new HashMap(args.size());
          }
          variables.put(kv.key.toLowerCase(), joinValues((String) variables.get(kv.key.toLowerCase()), kv.value));
          caseSensitiveVariables.put(kv.key, joinValues((String) caseSensitiveVariables.get(kv.key), kv.value));
        }
      }
    }
    catch (Throwable e) {
      // Checked exceptions escape unwrapped, although the constructor does not declare them.
      throw sneakyThrow(e);
    }
    return url;
  }

  private static String joinValues(String orig, String newValue) {
    if (orig == null) {
      return newValue;
    } else {
      return orig+", "+newValue;
    }
  }

  private static XmlElement parseXmlArgs(String name, String value)
    throws
    ExXmlArgumentSyntax
  {
    // A missing value gives a null document, which parseVariables then rejects.
    if (value == null) return null;
    try {
      XmlDoc doc = new XmlDoc();
      doc.parse(new StringReader(value));
      return doc.root;
    }
    catch (Throwable t) {
      throw new ExXmlArgumentSyntax(name, value, t.getMessage());
    }
  }

  private static XmlElement shellArgsUnsupported() {
    throw new RuntimeException("Using shell arguments in HTML not currently supported");
  }

  private void parseVariables(String name, String value, XmlElement doc)
    throws ExVarArgumentSyntax
  {
    try {
      XmlDocDefinition def = xmlDefinition;
      ElementDefinition varDef = def.root;
      // Any failure, including a null document, is reported as ExVarArgumentSyntax.
      varDef.validate(doc.toPathWithAttributeValues(), doc, false, false, true, null);
      List args; if ((args = doc.children) != null && args.size() != 0) {
        if (variables == null) {
          variables = new HashMap(args.size());
          caseSensitiveVariables = new HashMap(args.size());
        }
        for (int i = 0; i < args.size(); i++) {
          XmlElement arg = (XmlElement) args.get(i);
          // Repeated names overwrite each other here instead of being joined as plain arguments
          // are.
          variables.put(arg.selectValue("@name").toLowerCase(), arg.getValue());
          caseSensitiveVariables.put(arg.selectValue("@name"), arg.getValue());
        }
      }
    }
    catch (Throwable e) {
      throw new ExVarArgumentSyntax(name, value, e.getMessage());
    }
  }

  // rethrows the original throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast is erased, so the throwable is thrown as-is; the return type lets callers write
    // "throw sneakyThrow(e)".
    throw (T) thrown;
  }

}
