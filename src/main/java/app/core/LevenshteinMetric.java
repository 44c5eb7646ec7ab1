/*
 * Fills a table in which cell [i][j] holds the edit distance between the first i chars of a and
 * the first j chars of b. The answer sits in the last cell. Memory use is (a.length()+1) by
 * (b.length()+1) ints.
 */
package app.core;

/**
 * Computes Levenshtein distance between two strings using a reasonably
 * efficient dynamic programming algorithm.
 */
public final class LevenshteinMetric implements StringDistanceMetric
{
    public static final MetricProvider LEVENSHTEIN = new LevenshteinProvider();

    @Override
    public final int distance(final String a, final String b)
    {
        final int rows = a.length();
        final int columns = b.length();
        final int[][] cache = new int[rows + 1][columns + 1];

        cache[0][0] = 0;

        for (int column = 0; column < columns; ++column)
        {
            // The first row and column count pure insertions or deletions from an empty prefix.
            cache[0][column + 1] = cache[0][column] + 1;
        }

        for (int row = 0; row < rows; ++row)
           {
               cache[row + 1][0] = cache[row][0] + 1;

               for (int column = 0; column < columns; column++)
               {
                   // Takes the cheapest of substitution (free when the chars match), deletion and
                   // insertion. For example, "ab" against "b" fills cells 1 and then 1, so the
                   // distance is 1.
                   cache[row + 1][column + 1] =
                       Math.min(
                           Math.min(
                               cache[row][column] + (a.charAt(row) == b.charAt(column) ? 0 : 1),
                               cache[row][column + 1] + 1),
                           cache[row + 1][column] + 1);
               }
           }

           return cache[rows][columns];
    }
}
