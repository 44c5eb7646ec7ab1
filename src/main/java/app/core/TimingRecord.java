package app.core;

/**
 * Holds a listener and the duration of the latest timed read.
 */
public final class TimingRecord
{
    private TimingListener source;
    /**
     * Package-private, so the timing streams in this package write it directly.
     */
    long elapsed;

    public TimingRecord(TimingListener ___source)
    {
        source = ___source;
    }

}
