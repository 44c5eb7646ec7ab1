/*
 * Resolves stylesheet references for an XSLT factory by resolving href against base through
 * ResourceIo and returning a stream from the opened connection. The system id is the resolved URL,
 * so relative references inside the loaded document resolve against it in turn; any failure
 * becomes a TransformerException carrying the original as cause.
 */
package app.core;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.transform.Source;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.stream.StreamSource;

final class ResourceUriResolver implements URIResolver {

    @Override
    public final Source resolve(String href, String base) throws TransformerException {
        try {
            URL u = ResourceIo.resolveUrl(href, base);
            URLConnection c = ResourceIo.openConnection(u);
            InputStream is = c.getInputStream();
            StreamSource ss = new StreamSource(is);
            ss.setSystemId(u.toString());
            return ss;
        } catch (Throwable t) {
            throw new TransformerException(t.getMessage(), t);
        }
    }
}
