package app.core;

/**
 * Interface for string distance comparison.
 */
public interface StringDistanceMetric
{
    /**
     * Computes a distance metric between the two strings. Zero means
     * the two strings were identical by this test; larger values mean
     * the strings differ more.
     */
    int distance(String first, String second);
}
