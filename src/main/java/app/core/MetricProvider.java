package app.core;

/**
 * Interface which supplies an implementation of a string distance metric.
 */
public interface MetricProvider
{
    /** Name of the metric algorithm provided. */
    String getName();
    /** Returns a new metric object. */
    StringDistanceMetric create();
}
