/*
 * A named stream over an in-memory string; it keeps the text so reopen can swap in a fresh stream
 * from the start, and reopen always succeeds.
 */
package app.core;

import java.io.IOException;

public final class TextContentSource extends NamedStream {

    private final String text;

    public TextContentSource(String s, String s0) throws IOException {
        super(s, new StringInputStream(s0), null);
        this.text = s0;
    }

    /**
     * Starts the text again, for a retried request.
     */
    @Override
    public final boolean reopen() {
        setStream(null, new StringInputStream(this.text), null);
        return true;
    }
}
