/*
 * Turns the opening lines of a text file into an XML element. Each non-empty line among the first
 * maxLines becomes a Line element with its 1-based line number in an nb attribute. The root is
 * named by the tag name, or "TextFile" when that is empty.
 */
package app.core;

import arc.xml.XmlDocMaker;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public final class LineMetadataReader implements MetadataReader {
    private String tagName;
    private long maxLines;

    public LineMetadataReader(String string, long l) {
        this.tagName = string;
        // Limits below 1 are raised to 1, so at least one line is always considered.
        this.maxLines = l < 1L ? 1L : l;
    }

    @Override
    public final XmlElement read(File file) throws IOException {
        if (file.isFile() && file.exists()) {
            XmlDocMaker maker = new XmlDocMaker(StringJoiner.isEmpty(tagName) ? "TextFile" : tagName);
            DocMakerHandler handler = new DocMakerHandler(maker);
            BufferedReader reader = new BufferedReader(new FileReader(file));
            try {
                long lineNumber = 0L;
                boolean hasContent = false;
                String line;
                // Empty lines still count toward the limit and the numbering. With maxLines 3 and
                // lines "a", "", "c", the elements get nb 1 and nb 3.
                while ((line = reader.readLine()) != null && lineNumber < maxLines) {
                    ++lineNumber;
                    if (!StringJoiner.isEmpty(line)) {
                        hasContent = true;
                        handler.addElement("Line", new String[]{"nb", String.valueOf(lineNumber)}, line);
                    }
                }
                // Returns null when every line read was empty; otherwise returns a copy of the
                // maker's root node.
                return hasContent ? maker.getRootNode().copy() : null;
            } finally {
                reader.close();
            }
        }
        return null;
    }
}
