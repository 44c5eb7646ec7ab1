/*
 * Streams content from a URL, opening the data in the constructor and again on each reopen. The
 * content type comes from getName() when that is already set; otherwise it comes from a connection
 * opened only to read the header.
 */
package app.core;

import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;

public final class UrlContentSource extends NamedStream {

    private URL url;

    public UrlContentSource(String s) throws IOException {
        super(null, null, s);
        URL url = new URL(s);
        this.url = url;
        this.reopen();
    }

    @Override
    public final boolean reopen() throws IOException {
        String type = this.getName();
        if (type == null) {
            URL url = this.url;
            URLConnection c = ResourceIo.openConnection(url);
            try {
                type = c.getContentType();
            } finally {
                ResourceIo.closeQuietly(c);
            }
        }
        if (type != null) {
            // strip parameters such as the charset from the content type
            int separator = 59;
            // 59 is the char code of ';', so "text/html; charset=UTF-8" becomes "text/html"; a
            // type with no ';' is kept whole.
            int positionSep = type.indexOf(separator);
            if (positionSep != -1) {
                type = type.substring(0, positionSep);
            }
        }
        String externalForm = this.url.toExternalForm();
        SeekableInputStream stream = ResourceIo.openInput(externalForm);
        long len = stream.remaining();
        // A negative remaining() means the length is unknown, so a counting stream is used; a
        // known length goes to a sized stream instead.
        if (len < 0L) {
            this.setStream(type, new CountingInputStream(stream), normalizeUrl(this.url));
        } else {
            this.setStream(type, new SizedInputStream(stream, len), normalizeUrl(this.url));
        }
        return true;
    }

    /**
     * Turns backslashes into forward slashes, so file:/C:\data\a.txt becomes file:/C:/data/a.txt.
     */
    private static String normalizeUrl(URL url) {
        String str = url.toString();
        char orig = '\\';
        char replace = '/';
        String normalurl = str.replace(orig, replace);
        return normalurl;
    }
}
