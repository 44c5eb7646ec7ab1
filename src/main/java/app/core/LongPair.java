package app.core;

/**
 * A ticket and its optional checksum.
 */
public final class LongPair {
    public final long first;
    public final Long second;

    public LongPair(long first, Long second) {
        this.first = first;
        this.second = second;
    }
}
