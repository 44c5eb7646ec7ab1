/*
 * Compiles an XSLT transformer from the stylesheet at a URL opened through ResourceIo. The system
 * id is the given URL, so relative includes are resolved against it by ResourceUriResolver.
 * Compile problems are collected by CollectingErrorListener, and if compilation throws, that
 * exception is replaced by a TransformerException whose message is the formatted ValidationLog.
 */
package app.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

public final class UrlTransformerLoader implements TransformerProvider {

    @Override
    public final Transformer create(String podTemplate) throws IOException, TransformerException {

        URL u = new URL(podTemplate);
        URLConnection c = ResourceIo.openConnection(u);

        InputStream is = c.getInputStream();
        try {
            StreamSource ss = new StreamSource(is);
            ss.setSystemId(podTemplate);

            TransformerFactory tf = TransformerFactory.newInstance();
            // Resolve referenced stylesheets through ResourceIo
            tf.setURIResolver(new ResourceUriResolver());

            // Collect stylesheet errors instead of using the default error listener
            ValidationLog vlog = new ValidationLog();
            tf.setErrorListener(new CollectingErrorListener(vlog));

            try {
                return tf.newTransformer(ss);
            } catch (Throwable t) {
                throw new TransformerException(vlog.format());
            }

        } finally {
            // The stream is closed only after newTransformer has read the stylesheet.
            is.close();
        }
    }
}
