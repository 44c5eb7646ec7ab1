package app.core;

/**
 * Compares the value of a child element with expected: op 1 is equals, 2 is not-equals and 3 only
 * asks that such a child exists. The name "." tests the element's own value.
 */
public final class ElementComparisonStep extends Step implements Expression2 {
    public int op;
    public Object expected;
    private final StepSelector test;

    public ElementComparisonStep(String name, int op, Object expected) {
        super(name);
        this.op = op;
        this.expected = expected;
        this.test = new StepSelector(name);
    }

    @Override
    public final boolean evaluate(XmlElement node, int position) {
        if (name.equals(".")) {
            return matches(node);
        }
        if (node.children != null) {
            for (int i = 0; i < node.children.size(); i++) {
                XmlElement child = (XmlElement) node.children.get(i);
                if (test.matches(child, 0) && matches(child)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares the value as text, as AttributeCondition does. An element without a value fails
     * both comparisons.
     */
    private boolean matches(XmlElement element) {
        if (op == 3) {
            return true;
        }
        String value = element.getValue();
        if (value == null) {
            return false;
        }
        return value.equals(expected.toString()) == (op == 1);
    }

    @Override
    public final boolean isPositional() {
        return false;
    }
}
