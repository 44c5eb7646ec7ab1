package app.core;

/**
 * Content of a given size with no backing data ("null:<size>" inputs, benchmarks).
 */
public final class SizedRecord extends NamedStream {

    private final long size;

    public SizedRecord(long size) {
        super("application/octet-stream", new FillInputStream(size), null);
        this.size = size;
    }

    @Override
    public final boolean reopen() {
        setStream(null, new FillInputStream(this.size), null);
        return true;
    }
}
