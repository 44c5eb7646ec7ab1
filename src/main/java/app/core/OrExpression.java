package app.core;

import java.util.List;

/**
 * True when any of its conditions holds; stops at the first that does.
 */
public final class OrExpression implements Expression2 {
    public List conditions;

    public OrExpression(List conditions) {
        this.conditions = conditions;
    }

    @Override
    public final boolean evaluate(XmlElement node, int position) {
        for (int i = 0; i < conditions.size(); i++) {
            if (((Expression2) conditions.get(i)).evaluate(node, position)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public final boolean isPositional() {
        for (int i = 0; i < conditions.size(); i++) {
            if (((Expression2) conditions.get(i)).isPositional()) {
                return true;
            }
        }
        return false;
    }
}
