/*
 * One path step that matches an element by name, then by an optional Expression2 predicate. A node
 * test with a colon is compared with the element's qualified name, otherwise with its local name.
 * The test "*" skips the name check.
 */
package app.core;

public final class StepSelector extends Step {
    public Expression2 child = null;
    private boolean matchByNamespace;

    public StepSelector(String nodeTest) {
        super(nodeTest);
        detectNamespace(nodeTest);
    }

    public StepSelector(String nodeTest, Expression2 child) {
        super(nodeTest);
        this.child = child;
        detectNamespace(nodeTest);
    }

    public final boolean isParentStep() {
        return getName().equals("..");
    }

    private void detectNamespace(String nodeTest) {
        int ncColon = nodeTest.indexOf(':');
        if (ncColon == -1) {
            matchByNamespace = false;
        } else {
            matchByNamespace = true;
        }
    }
    

    public final boolean matches(XmlElement node, int position) {
        if (!getName().equals("*")) {
            if (matchByNamespace) {
                if (!node.qualifiedName.equals(getName())) return false;
            } else {
                if (!node.localName.equals(getName())) return false;
            }
        }

        // The predicate runs only after the name matches, with the caller's position.
        if (child != null && !child.evaluate(node, position)) return false;
        return true;
    }

    /**
     * True only when a predicate exists and it depends on the element's position.
     */
    public final boolean hasChild() {
        if (child == null) return false;
        return child.isPositional();
    }
}
