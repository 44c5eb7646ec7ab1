/*
 * Opens byte streams for reading and writing resources named by a path string or a MultiPartId. It
 * also offers helpers for URL query strings and for relative URLs. Reads go through
 * openSourceRange, which tries routes in order: multi-part ids become a ChunkedInputStream3,
 * hex-encoded paths need a provider, then file paths, then registered providers, then a
 * URLConnection. Writes go through openOutputRange, which handles multi-part ids, files, and http
 * or https PUT. Every connection opened here takes its read timeout from timeoutMillis. schemeOf
 * uses the scheme lists to decide what counts as a file path.
 */
package app.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.net.ssl.HttpsURLConnection;

public final class ResourceIo {
    private static volatile long maxBufferSize = 100L << 20;
    /**
     * Read timeout in milliseconds (120000 is two minutes), applied by openConnectionWithTimeout
     * to every connection opened here.
     */
    private static volatile int timeoutMillis = 120000;
    /**
     * schemeOf matches these case-sensitively and loops over exactly three entries, so that loop
     * must change if this array does.
     */
    private static String[] knownSchemes = new String[] { "file", "http", "https" };
    /**
     * Extra scheme names that schemeOf matches ignoring case; shared static state.
     */
    private static Set extraSchemes = new TreeSet();


    public static SeekableInputStream openInput(String filePath) throws IOException {
        // Wraps a plain path in a MultiPartId with no extra fields and reads it from the start.
        return openSource(new MultiPartId(filePath, null, null));
    }

    public static SeekableInputStream openSource(MultiPartId v) throws IOException {
        // Offset 0 and a Long.MAX_VALUE limit request the whole resource.
        return openSourceRange(v, -1, 0, Long.MAX_VALUE);
    }

    private static SeekableInputStream openSourceRange(MultiPartId v, int connectTimeout, long offset, long maxLength) throws IOException {
        SeekableInputStream u;
        if (v.isMultiPart()) {
            long skip = offset;
            long limit = maxLength;
            long partSize = v.getPartSize();
            List parts = v.split();
            long length = 0;
            // Every part's length is needed up front so that ChunkedInputStream3 knows the total;
            // one part of unknown length fails the whole open.
            for (MultiPartId part : (List<MultiPartId>) parts) {
                long partLength = contentLength(part);
                if (partLength < 0) {
                    throw new IOException("Unknown content length: " + part.path);
                }
                length += partLength;
            }

            u = new ChunkedInputStream3(parts, length, partSize);
            if (skip > 0) {
                u.skip(skip);
            }
            length = length - skip;
            // With the Long.MAX_VALUE limit used by openSource, this test is false, so the stream
            // is wrapped in a SizedInputStream of total minus offset. For example, parts totalling
            // 250 with offset 100 give 150.
            if (limit != Long.MAX_VALUE && limit <= length) {
                return u;
            } else {
                return new SizedInputStream(u, length);
            }
        } else {
            String path = v.path;
            // hex-encoded paths can only be opened through a registered provider
            boolean isRawBytes = v.options != null && "hex".equalsIgnoreCase((String) v.options.get("path-encoding"));
            if (isRawBytes) {
                ResourceProvider provider = ProviderRegistry.getProvider(path);
                if (provider == null) {
                    throw new IOException("Cannot open a raw byte encodeded URL: " + v);
                }
                // At offset 0, or when the provider is empty, the provider's own stream is
                // returned. Otherwise a fresh input is made and offset bytes are skipped from it.
                if (offset == 0) {
                    return provider.openInput();
                } else {
                    if (provider.isEmpty()) {
                        return provider.openInput();
                    }
                    u = provider.newInput();
                    Utils.skipFully(u, offset);
                    return u;
                }
            }

            File file = toFile(path);
            if (file != null) {
                u = new FileArcInput(file);
                // A non-zero offset wraps the file in SliceInputStream, with the limit capped at
                // the file's current length.
                if (offset > 0) {
                    long srcSize = file.length();
                    long limit;
                    if (maxLength > srcSize) {
                        limit = srcSize;
                    } else {
                        limit = maxLength;
                    }
                    u = new SliceInputStream(u, offset, limit);
                }
                // The label is the path's extension, as it is for URL streams below.
                u.setLabel(FileUtils.getExtension(path));
                return u;
            }
            // Reached only for paths with a scheme other than 'file:'. A registered provider takes
            // precedence over URL handling and uses the same offset rules as the hex branch.
            ResourceProvider provider = ProviderRegistry.getProvider(path);
            if (provider != null) {
                if (offset == 0) {
                    return provider.openInput();
                } else {
                    if (provider.isEmpty()) {
                        return provider.openInput();
                    }
                    u = provider.newInput();
                    Utils.skipFully(u, offset);
                    return u;
                }
            }

            // Anything left must parse as a java.net.URL, or MalformedURLException is thrown.
            URL url = new URL(path);

            URLConnection connection = openConnectionWithTimeout(url, timeoutMillis);
            long length;
            String name = connection.getContentType();
            // getContentLengthLong returns -1 when the length is unknown. In that case the raw
            // stream is used, wrapped in UrlInputStream unless it is already seekable. Otherwise a
            // SizedInputStream is bounded by the reported length.
            if ((length = connection.getContentLengthLong()) == -1) {
                InputStream urlInput = connection.getInputStream();
                if (urlInput instanceof SeekableInputStream) {
                    u = (SeekableInputStream) urlInput;
                } else {
                    u = new UrlInputStream(urlInput, url);
                }
            } else {
                u = new SizedInputStream(connection.getInputStream(), length);
            }

            u.setName(name);
            u.setLabel(FileUtils.getExtension(path));

            if (connection instanceof HttpURLConnection) {
                // The header value is read as base-16, so 'ff' gives 255; a missing header or a
                // parse failure leaves u.size as it was.
                final String size = ((HttpURLConnection) connection).getHeaderField("x-arc-content-csum");
                if (size != null) {
                    try {
                        u.size = Long.parseLong(size, 16);
                    } catch (Throwable ignore) {
                    }
                }
            }

            return u;
        }
    }

    
    public static OutputStream openOutput(String filePath) {
        // appendMode is false, so for a file the parent directories are not created first.
        return openOutputAppend(new MultiPartId(filePath), false);
    }

    public static OutputStream openOutputAppend(final MultiPartId v, boolean appendMode) {
        return openOutputRange(v, -1, appendMode);
    }

    /**
     * Every failure, checked or not, leaves through rethrow, so this method declares no
     * exceptions.
     */
    private static OutputStream openOutputRange(MultiPartId v, long partSize, final boolean appendMode) {
        try {
            if (v.isMultiPart()) {
                boolean append = appendMode;
                long length = -1;
                long partSize1 = v.getPartSize();
                List parts = v.split();
                return new ChunkedOutputStream3(parts, length, partSize1, append);
            } else {
                String path = v.path;
                File file = toFile(path);
                if (file != null) {
                    // Parent directories are created only in append mode; otherwise a missing
                    // parent is left for SeekableFileOutputStream to meet.
                    if (appendMode) {
                        File parent = file.getParentFile();
                        if (parent != null) {
                            FileUtils.createDirectories(parent);
                        }
                    }
                    return new SeekableFileOutputStream(file);
                } else {
                    final String scheme = schemeOf(path);
                    // Only http and https support writing; for any other scheme, control falls
                    // through to the 'Output URL not supported' exception.
                    if (StringJoiner.equalsIgnoreCaseNullSafe(scheme, "http") || StringJoiner.equalsIgnoreCaseNullSafe(scheme, "https")) {
                        URL url = new URL(path);
                        HttpURLConnection connection = (HttpURLConnection) openConnectionWithTimeout(url, timeoutMillis);
                        connection.setDoOutput(true);
                        connection.setRequestMethod("PUT");
                        Map options = v.options;
                        // Basic auth is sent when the id carries a scheme, an authority or any
                        // option. The credential text is scheme + ':' + authority, turned into
                        // bytes with the platform default charset.
                        if (v.scheme != null || v.authority != null || !(options == null || options.isEmpty())) {
                            String auth = v.scheme + ":" + v.authority;
                            String token = Base64.encode(auth.getBytes(), false);
                            connection.setRequestProperty("Authorization", "Basic " + token);
                        }
                        final OutputStream stream = connection.getOutputStream();
                        try {
                            // The response code is read when the returned stream is closed, so a
                            // non-2xx status fails the close. On any failure here the stream is
                            // closed before rethrowing.
                            final HttpURLConnection conn = connection;
                            final String target = path;
                            // FilterOutputStream's own array write sends one byte at a time; this
                            // override hands the whole slice to the connection stream.
                            return new FilterOutputStream(stream) {
                                @Override
                                public void write(byte[] b, int off, int len) throws IOException {
                                    out.write(b, off, len);
                                }

                                @Override
                                public void close() throws IOException {
                                    super.close();
                                    int responseCode = conn.getResponseCode();
                                    if (responseCode < 200 || responseCode >= 300) {
                                        String message = conn.getResponseMessage();
                                        throw new IOException("Failed to write to: " + target + ": " + responseCode + ": " + message);
                                    }
                                }
                            };
                        } catch (Throwable e) {
                            stream.close();

                            throw e;
                        }
                    }
                }
                throw new Exception("Output URL not supported: " + path);
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static File toFile(String filePath) {
        // 'file:' is stripped as five characters, so 'file:/tmp/a' becomes '/tmp/a'. A path with
        // no recognised scheme is a local file as written, and any other scheme gives null.
        if (filePath.startsWith("file:")) {
            return new File(filePath.substring(5));
        } else {
            if (!hasScheme(filePath)) {
                return new File(filePath);
            }
        }
        return null;
    }

    private static boolean hasScheme(String filePath) {
        return schemeOf(filePath) == null ? false : true;
    }

    private static String schemeOf(String filePath) {
        String s = filePath;
        if (s == null) {
            return null;
        }
        // Example: 'C:\data' has a colon, but 'C' matches no list. Unless a provider is registered
        // for it, no '://' follows, so schemeOf returns null and toFile treats the string as a
        // file.
        int i = s.indexOf(':');
        if (i == -1) {
            return null;
        } else {
            if (s.startsWith("file:")) {
                return "file";
            } else {
                String start = s.substring(0, i);
                String[] schemes = knownSchemes;
                for (int j = 0; j < 3; ++j) {
                    String s1 = schemes[j];
                    if (s1.equals(start)) {
                        return start;
                    }
                }
                for (String k : (Set<String>) extraSchemes) {
                    if (k.equalsIgnoreCase(start)) {
                        return start;
                    }
                }
                if (ProviderRegistry.hasProvider(start)) {
                    return start;
                } else {
                    int j;
                    if ((j = s.indexOf("://")) == -1) {
                        return null;
                    } else {
                        for (int k = 0; k < j; ++k) {
                            char l = s.charAt(k);
                            if (l == ':' || l == '/') {
                                return null;
                            }
                        }
                        return start;
                    }
                }
            }
        }
    }

    private static void drainAndClose(URLConnection connection) throws IOException {
        InputStream stream = connection.getInputStream();
        if (stream != null) {
            stream.close();
        }
    }

    public static URLConnection openConnection(URL url) throws IOException {
        return openConnectionWithTimeout(url, timeoutMillis);
    }

    private static URLConnection openConnectionWithTimeout(URL url, int readTimeout) throws IOException {
        URLConnection connection = url.openConnection();
        // Only the read timeout is set; a zero or negative value leaves the connection's default.
        if (readTimeout > 0) {
            connection.setReadTimeout(readTimeout);
        }
        // HTTPS connections get the JVM-wide default hostname verifier and socket factory that are
        // current at open time.
        if (connection instanceof HttpsURLConnection) {
            configureHttps((HttpsURLConnection) connection);
        }
        if (StringJoiner.isNotEmpty(null)) {
            connection.setRequestProperty("User-Agent", null);
        }
        return connection;
    }

    public static void closeQuietly(URLConnection connection) {
        try {
            // Any error, including one from getInputStream, is ignored, so this can run in a
            // finally block without replacing the pending result or exception.
            drainAndClose(connection);
        } catch (Throwable ignore) {
        }
    }

    private static void configureHttps(HttpsURLConnection connection) {
        connection.setHostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());
        connection.setSSLSocketFactory(HttpsURLConnection.getDefaultSSLSocketFactory());
    }

    public static String stripQuery(String url) {
        int idx = url.indexOf('?');
        if (idx == -1) {
            return url;
        } else {
            return url.substring(0, idx);
        }
    }

    public static List queryValues(String url, String name) {
        // Returns null when there is no '?'. Otherwise it returns every value whose key equals
        // name exactly, in order and not URL-decoded: 'x?a=1&b=2&a=3' with 'a' gives ['1', '3'].
        int idx = url.indexOf('?');
        if (idx == -1) {
            return null;
        } else {
            String params = url.substring(idx + 1);
            String[] queryParams = params.split("&");
            List resultList = new ArrayList(queryParams.length);
            String[] myKeyValPair = queryParams;
            for (int i = 0, l = myKeyValPair.length; i < l; ++i) {
                String keyValPair = myKeyValPair[i];
                int offset = keyValPair.indexOf('=');
                // Every pair must contain '='. Even 'x?' fails, since splitting the empty query
                // yields one empty pair.
                if (offset == -1) {
                    throw new AssertionError("Malformed URL: " + url);
                }

                String key = keyValPair.substring(0, offset);
                if (key.equals(name)) {
                    resultList.add(keyValPair.substring(offset + 1));
                }
            }

            return resultList;
        }
    }

    public static String queryValue(String url, String name) {
        int idx = url.indexOf('?');
        if (idx == -1) {
            return null;
        } else {
            String result = null;
            String params = url.substring(idx + 1);
            String[] queryParams = params.split("&");
            String[] myKeyValPair = queryParams;
            for (int i = 0, l = myKeyValPair.length; i < l; ++i) {
                String keyValPair = myKeyValPair[i];
                int offset = keyValPair.indexOf('=');
                if (offset == -1) {
                    throw new AssertionError("Malformed URL: " + url);
                }

                String key = keyValPair.substring(0, offset);
                // The first match stops the scan, so pairs after it are not checked for '='; with
                // no match the result is null.
                if (key.equals(name)) {
                    result = keyValPair.substring(offset + 1);
                    break;
                }
            }

            return result;
        }
    }

    private static long contentLength(MultiPartId part) throws IOException {
        String src = part.path;
        File file;
        if ((file = toFile(src)) != null) {
            long sz;
            // A zero length is accepted only when the file exists; otherwise FileNotFoundException
            // names the absolute path.
            if ((sz = FileUtils.getFileLength(file)) == 0L && !file.exists()) {
                throw new FileNotFoundException(file.getAbsolutePath());
            } else {
                return sz;
            }
        } else {
            ResourceProvider f;
            if ((f = ProviderRegistry.getProvider(src)) == null) {
                URL url = new URL(src);

                URLConnection conn = openConnectionWithTimeout(url, timeoutMillis);

                // The connection is used only for its length and is closed even if reading it
                // throws. A result of -1 makes openSourceRange fail with 'Unknown content length'.
                try {
                    return conn.getContentLengthLong();
                } finally {
                    closeQuietly(conn);
                }
            } else {
                return f.getLength();
            }
        }
    }

    public static URL resolveUrl(String key, final String pageUrl) throws MalformedURLException {
        URL url;
        if (!key.toLowerCase().startsWith("file:/") && !key.toLowerCase().startsWith("http://") && !key.toLowerCase().startsWith("https://")) {
            URL page;
            page = new URL(pageUrl);
            // Only keys with no leading '/' and no ':' are joined to the directory of the page's
            // path and normalized; a key such as '/x' is kept as the path.
            if (!key.startsWith("/") && key.indexOf(':') == -1) {
                String base = page.getFile();
                base = PathUtil.splitLast(base, "/", true).first;
                key = PathUtil.join(base, key, "/");
                key = PathUtil.normalize(key, "/", ".", "..");
            }
            url = new URL(page.getProtocol(), page.getHost(), page.getPort(), key);
        } else {
            url = new URL(key);
        }
        return url;
    }

    /**
     * Throws e unchecked so that checked exceptions can escape methods that do not declare them.
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable e) throws T {
        throw (T) e;
    }
}
