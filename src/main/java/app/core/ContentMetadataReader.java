/*
 * Reads a file as JSON text and turns it into an XML element. The content is parsed as a
 * JsonObject and written as XML under the configured tag name, or "data" when that is empty. The
 * XML is then re-parsed strictly with XmlDoc, and its root is returned.
 */
package app.core;

import arc.xml.XmlDoc;

import java.io.File;
import java.nio.file.Files;

public final class ContentMetadataReader implements MetadataReader {
    private String tagName;

    public ContentMetadataReader(String str) {
        this.tagName = str;
    }

    @Override
    public final XmlElement read(File file) {
        if (file.isFile() && file.exists()) {
            try {
                // No charset is given, so the bytes are decoded with the platform default charset.
                String content = new String(Files.readAllBytes(file.toPath()));
                JsonObject jsonObject = new JsonObject(content);
                String string;
                if ((string = XmlWriter.toXml(jsonObject, StringJoiner.isEmpty(tagName) ? "data" : tagName, true)) == null) {
                    return null;
                }
                XmlDoc doc = new XmlDoc();
                doc.setStrict(true, true);
                doc.parse(string);
                return doc.root;
            } catch (Throwable e) {
                return null;
            }
        }
        return null;
    }
}
