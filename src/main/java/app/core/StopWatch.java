package app.core;

/**
 * Measures the time since startTime, in TimeUtil.uptime() milliseconds.
 */
public final class StopWatch {
    public long startTime;

    public final ElapsedTime elapsed() {
        return ElapsedTime.fromMillis(TimeUtil.uptime() - startTime);
    }

    public final ElapsedTime stop() {
        return elapsed();
    }
}
