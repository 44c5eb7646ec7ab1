package app.core;

/**
 * Keeps a running sum and count. A count of zero means nothing was added, so callers must guard
 * the division.
 */
final class Accumulator {

    //region Fields
    int count;
    double sum;
    //endregion

    //region Public Methods
    public final void add(double value) {
        sum += value;
        count += 1;
    }
    //endregion

    //region Constructors
    public Accumulator() {
        sum = 0.0;
        count = 0;
    }
    //endregion
}
