/*
 * PositionFilter with no added behavior, which records the index of each matching value.
 */
package app.core;

public final class FirstMatchFilter extends PositionFilter {

    // Invoked by clients.
    public FirstMatchFilter(StringFilter filter) {
        super(filter);
    }

}
