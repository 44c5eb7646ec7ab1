/*
 * Supplies fresh LevenshteinMetric instances under the registry name "Levenshtein".
 */
package app.core;

final class LevenshteinProvider implements MetricProvider
{
    @Override
    public final String getName()
    {
        return "Levenshtein";
    }

    @Override
    public final StringDistanceMetric create()
    {
        return new LevenshteinMetric();
    }
}
