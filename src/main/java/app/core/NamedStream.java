package app.core;

import java.io.IOException;

/**
 * A content input of a service call: its MIME type (name), its store (description) and its
 * stream. The stream's size field holds the checksum given with the content, if any.
 */
public abstract class NamedStream {

    public String name;
    public String description;
    public SeekableInputStream stream;
    private String source;

    public NamedStream() {
    }

    public NamedStream(String mimeType, SeekableInputStream stream, String source) {
        setStream(mimeType, stream, source);
    }

    public String getName() {
        return this.name;
    }

    /**
     * The length in bytes, or -1 if unknown.
     */
    public long getSize() {
        return this.stream == null || this.stream.remaining() == -1 ? -1 : this.stream.length();
    }

    /**
     * The checksum given with the content, or null.
     */
    public Long getModified() {
        return this.stream == null ? null : this.stream.size;
    }

    /**
     * The extension of the source name, e.g. "txt" for "file:/a/b.txt", or null.
     */
    public String getSourceName() {
        if (this.source == null) {
            return null;
        }
        int dot = this.source.lastIndexOf('.');
        if (dot == -1 || dot < this.source.lastIndexOf('/') || dot == this.source.length() - 1) {
            return null;
        }
        return this.source.substring(dot + 1);
    }

    public void setStream(String type, SeekableInputStream stream, String source) {
        if (type != null) {
            this.name = type;
        }
        this.stream = stream;
        this.source = source;
    }

    /**
     * Opens the stream again from its source, so the content can be sent again. Returns false if
     * this content cannot be re-opened.
     */
    public boolean reopen() throws IOException {
        return false;
    }

    public void close() {
        try {
            if (this.stream != null) {
                this.stream.close();
            }
        } catch (IOException e) {
            // nothing more to release
        }
    }
}
