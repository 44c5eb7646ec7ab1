package arc.file.matching.metadata;

import app.core.MetadataParser;
import app.core.ShellMetadataParser;
import app.core.XmlMetadataParser;

/**
 * The formats a metadata rule reads its source in, and their parsers.
 */
public final class MetadataFormatParserFactory {

    public enum Format {
        SHELL, XML
    }

    public static MetadataParser createParser(Format format) {
        return (format == Format.XML) ? new XmlMetadataParser() : new ShellMetadataParser();
    }
}
