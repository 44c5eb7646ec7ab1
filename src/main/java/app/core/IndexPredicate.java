package app.core;

/**
 * [n]: the element at 0-based position n among its siblings of the same name.
 */
public final class IndexPredicate implements Expression2 {
    public int index;

    public IndexPredicate(int index) {
        this.index = index;
    }

    @Override
    public final boolean evaluate(XmlElement node, int position) {
        return position == index;
    }

    @Override
    public final boolean isPositional() {
        return true;
    }
}
