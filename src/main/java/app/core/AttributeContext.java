package app.core;

/**
 * Definition of one attribute of an element: its name, value type and whether it must be there.
 * An attribute occurs at most once.
 */
public final class AttributeContext extends DefinitionNode {

    /**
     * Renders attribute values in the text form of the attribute's type.
     */
    public ValueType formatter;

    public AttributeContext(String name, ValueType type, String description, int minOccurs) {
        super(name, type, description, minOccurs, 1);
        this.formatter = type;
    }

    public final void setOwner(ElementDefinition owner) {
        setParent(owner);
    }

    /**
     * The owner's path, then "@" and the name, e.g. "root/var/@name".
     */
    @Override
    public final String getPath() {
        return getParent() == null ? "@" + getName() : getParent().getPath() + "/@" + getName();
    }
}
