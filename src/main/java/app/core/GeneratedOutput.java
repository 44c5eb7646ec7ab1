package app.core;

import arc.xml.XmlDoc;

import java.io.IOException;

/**
 * An output sink that hands each output of a call to generate, one at a time. The reply's
 * metadata does not reach an output sink: generate is given an empty element, so an
 * implementation falls back to the metadata it already holds.
 */
public abstract class GeneratedOutput implements OutputSink {

    public abstract void generate(XmlElement meta, SeekableInputStream in) throws XmlDoc.ExInvalidPathSyntax, IOException;

    @Override
    public void copyTo(SeekableInputStream in, String type) throws IOException {
        try {
            generate(new XmlElement("output"), in);
        } catch (XmlDoc.ExInvalidPathSyntax e) {
            throw new IOException(e);
        }
    }

    @Override
    public int getConcurrency() {
        return 1;
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public void close() {
    }
}
