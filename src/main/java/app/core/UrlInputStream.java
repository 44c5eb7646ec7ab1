package app.core;

import java.io.InputStream;
import java.net.URL;

/**
 * Counting stream over content read from a URL.
 */
public final class UrlInputStream extends CountingInputStream
{
    /**
     * The URL is not stored; behaviour is exactly that of CountingInputStream.
     */
    public UrlInputStream(final InputStream ___stream, final URL url)
    {
        super(___stream);
    }
}
