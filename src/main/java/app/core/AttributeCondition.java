/*
 * Predicate on an element's attributes. A named attribute, or any attribute when the name is "*",
 * must pass the op test against expected. evaluate finds the attribute or attributes, and matches
 * applies the op. The result never depends on position.
 */
package app.core;

import java.util.List;

public final class AttributeCondition implements Expression2 {
    public String name;
    public int op;
    public Object expected;

    public AttributeCondition(String name, int operator, Object expected) {
        this.name = name;
        this.op = operator;
        this.expected = expected;
    }

    @Override
    public final boolean evaluate(XmlElement node, int position) {
        // With "*", the result is true as soon as one attribute passes; an element with no
        // attribute list, or an empty one, fails.
        if (name.equals("*")) {
            List attr = node.attributes;
            if (attr == null) return false;
            for (int i = 0; i < attr.size(); i++) {
                if (matches((Attribute) attr.get(i))) return true;
            }
            return false;
        }

        Attribute attr = node.getAttribute(name);
        // A missing named attribute fails every op, including the exists test, because matches is
        // never reached.
        if (attr == null) return false;
        return matches(attr);
    }

    /**
     * Compares the formatted value with expected.toString(). op 1 is equals and 2 is not-equals;
     * op 3, a bare [@a], only asks that the attribute exists.
     */
    private boolean matches(Attribute attr) {
        switch (op) {
            case 1: // equals
                return expected.toString().equals(attr.formatValue((AttributeContext) null));
            case 2: // not equals
                return !expected.toString().equals(attr.formatValue((AttributeContext) null));
            case 3: // exists
                return true;
            default:
                return false;
        }
    }

    @Override
    public final boolean isPositional() {
        return false;
    }
}
