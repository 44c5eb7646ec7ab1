/*
 * Predicate that is true only when every Expression2 in its list is true for the same node and
 * position; it counts as positional if any member does.
 */
package app.core;

import java.util.Iterator;
import java.util.List;

public final class AndCondition implements Expression2 {
    public List conditions;

    public AndCondition(List conditions) {
        this.conditions = conditions;
    }

    @Override
    public final boolean evaluate(XmlElement node, int position) {
        // Checks in list order and returns at the first false, so later conditions are skipped; an
        // empty list yields true.
        for (int i = 0; i < conditions.size(); i++) {
            Expression2 condition = (Expression2) conditions.get(i);
            if (!condition.evaluate(node, position)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean isPositional() {
        for (Iterator i = conditions.iterator(); i.hasNext(); ) {
            Expression2 next = (Expression2) i.next();
            if (next.isPositional()) return true;
        }
        return false;
    }
}
