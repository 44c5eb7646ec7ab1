package arc.file.matching.metadata;

import app.core.UrlTransformerLoader;
import app.core.XmlElement;
import arc.xml.XmlDoc;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.Collection;
import java.util.List;

import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * The profile's "transform { xml contains PATH (or PATH)* { use XSLT [keep original] } }": a
 * metadata document that holds any of the paths is transformed by the stylesheet. The result
 * takes the document's place, or with "keep original" (enabled false) is added beside it.
 */
public final class XsltMetadataTransformer {

    public List paths;
    public String xslt;
    public boolean enabled = true;

    public XsltMetadataTransformer(List paths, String xslt) {
        this.paths = paths;
        this.xslt = xslt;
    }

    public boolean matches(XmlElement doc) throws Exception {
        for (Object path : paths) {
            Collection found = doc.selectNodeSet((String) path, false);
            if (found != null && !found.isEmpty()) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stylesheet is a URL, or else a file path.
     */
    public XmlElement transform(XmlElement doc) throws Exception {
        String uri = xslt.matches("[a-zA-Z][a-zA-Z0-9+.-]+:.*") && !new File(xslt).isAbsolute() ? xslt : new File(xslt).toURI().toString();
        StringWriter out = new StringWriter();
        new UrlTransformerLoader().create(uri).transform(new StreamSource(new StringReader(doc.toXmlString(null, false, null))),
                new StreamResult(out));
        return new XmlDoc().parse(out.toString());
    }
}
