package app.core;

import java.io.IOException;

public final class TextContentSource extends NamedStream {

    /**
     * Exposes the text s0 as an in-memory stream under s.
     */
    public TextContentSource(String s, String s0) throws IOException {
        super(s, new StringInputStream(s0), null);
    }
}
