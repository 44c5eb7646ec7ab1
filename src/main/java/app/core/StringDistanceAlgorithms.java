/*
 * Holds a static registry of metric providers keyed by each provider's getName value, filled once
 * when the class loads. forName looks up a provider by that name and builds a new metric from it,
 * and getDefault always uses the Levenshtein provider. The map is a plain HashMap that is only
 * written during class loading.
 */
package app.core;

import lombok.SneakyThrows;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Factory which provides implementations of string distance
 * algorithms, looked up by name.
 */
public final class StringDistanceAlgorithms
{
    private static final Map providers = new HashMap();
    private final static MetricProvider defaultProvider = LevenshteinMetric.LEVENSHTEIN;

    /**
     * Only the Levenshtein provider is registered, so "Levenshtein" is the only name forName
     * accepts.
     */
    static
    {
        final MetricProvider initialize = LevenshteinMetric.LEVENSHTEIN;
        providers.put(initialize.getName(), initialize);
    }

    @SneakyThrows
    public static StringDistanceMetric forName(final String name)
    {
        final MetricProvider provider = (MetricProvider) providers.get(name);

        if (provider == null)
        {
            // Unknown names raise a checked Exception through @SneakyThrows, even though the
            // method declares none.
            throw new Exception("No such metric: " + name);
        }

        return provider.create();
    }

    public static StringDistanceMetric getDefault()
    {
        return defaultProvider.create();
    }

    public static String describe()
    {
        String description = "The current implemented algorithms are ";
        String delimiter = "";

        // With the single registered provider the result is: The current implemented algorithms
        // are "Levenshtein". The default algorithm is Levenshtein
        for (MetricProvider provider : (Collection<MetricProvider>) providers.values())
           {
               description = delimiter + description + "\"" + provider.getName() + "\"";
               delimiter = ", ";
           }

        return description + ". The default algorithm is " + defaultProvider.getName();
    }
}
